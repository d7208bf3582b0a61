/*
 * Country entry parsed by Gson from the "zh" and "code" keys plus en and locale. Its index text
 * follows the saved language: the Chinese name for "CN", the English name otherwise.
 */
package com.dalbemex.zbt.ui.areacode

import android.content.Context
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.ZbtConst
import com.google.gson.annotations.SerializedName

data class CountryBean(
    @SerializedName("zh")
    var mCountry: String,
    @SerializedName("code")
    var mCode: String,
    var en: String,
    var locale: String
) : BaseIndexPinyinBean() {
    /**
     * A new prefs wrapper is built on each call, so the bean keeps no reference to one.
     */
    override fun getTarget(): String =
        when (PrefsHelper(
            BaseApplication.app.getSharedPreferences(
                ZbtConst.SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
            )
        ).mLanguage) {
            "CN" -> mCountry
            else -> en
        }

}
