/*
 * Lists game modes by Chinese or English name and marks as selected the mode whose gameMode equals
 * the type passed in.
 */
package com.dalbemex.zbt.ui.game

import android.content.Context
import android.widget.TextView
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.MatchModeBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MatchModeAdapter(private val type: Int, data: List<MatchModeBean>) :
    BaseQuickAdapter<MatchModeBean, BaseViewHolder>(R.layout.item_match_mode, data) {

    private val prefsHelper by lazy { PrefsHelper(BaseApplication.app.getSharedPreferences(ZbtConst.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)) }

    override fun convert(helper: BaseViewHolder?, item: MatchModeBean?) {
        // The language is read again on each bind, and only the exact value CN picks zhName.
        val isCh: Boolean = prefsHelper.mLanguage == "CN"
        if (isCh) helper?.setText(R.id.tv_mode_name, item?.zhName) else helper?.setText(
            R.id.tv_mode_name,
            item?.enName
        )
        // A null item or any other mode is set unselected, which clears state left on recycled
        // views.
        helper?.getView<TextView>(R.id.tv_mode_name)?.isSelected = item != null && type == item.gameMode
    }
}
