/*
 * Binds each CountryBean to an item_country row. The name shown is the Chinese one when the saved
 * language is "CN" and the English one otherwise, and the dialing code is prefixed with "+".
 */
package com.dalbemex.zbt.ui.areacode

import android.content.Context
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.zbt.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CountryAdapter(data: List<CountryBean>) :
    BaseQuickAdapter<CountryBean, BaseViewHolder>(R.layout.item_country, data) {
    /**
     * Prefs wrapper created once per adapter and queried on every bind.
     */
    private val spHelper =
        PrefsHelper(
            BaseApplication.app.getSharedPreferences(
                ZbtConst.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
            )
        )

    override fun convert(helper: BaseViewHolder?, item: CountryBean?) {
        helper?.let {
            it.setText(
                R.id.tv_item_country_name, when (spHelper.mLanguage) {
                    "CN" -> item?.mCountry
                    else -> item?.en
                }
            )
        }
        // A null item yields "+null" here, because Kotlin string concatenation prints null.
        helper?.setText(R.id.tv_item_country_code, "+" + item?.mCode)
    }
}
