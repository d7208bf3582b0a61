/*
 * Binds each match record to a row of the player's game list. Each row shows the mode, end date,
 * kill/death/assist counts, hero image, a win or loss label, a rating badge or text, and a nested
 * equipment list. BaseQuickAdapter calls convert for each row with a GameViewHolder. That holder's
 * nested RecyclerView is configured once and given a fresh EquipAdapter on every bind.
 */
package com.dalbemex.zbt.ui.game

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.date
import com.dalbemex.component.common.util.horizontal
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.string
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.MatchListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MyGameAdapter(data: MutableList<MatchListBean>) :
    BaseQuickAdapter<MatchListBean, MyGameAdapter.GameViewHolder>(R.layout.item_my_game, data) {

    override fun convert(helper: GameViewHolder?, item: MatchListBean?) {
        if (helper == null) return
        helper.setText(R.id.tv_game_mode, item?.mode)
        // matchEndTime is converted to a Long before being formatted as year-month-day; a null
        // anywhere in that chain passes null to setText.
        helper.setText(R.id.tv_game_date, item?.matchEndTime?.toLong()?.date("yyyy-MM-dd"))
        helper.setText(R.id.tv_kill_num, "${item?.kills}")
        helper.setText(R.id.tv_death_num, "${item?.deaths}")
        helper.setText(R.id.tv_assist_num, "${item?.assists}")
        loadImg {
            setUrl(item?.hero?.image)
            setImage(helper.getView<ImageView>(R.id.iv_hero_img))
        }

        if (item != null) {
            when {
                // Only isWin equal to 1 counts as a win; every other value, including 0, gets the
                // game_over text in red.
                item.isWin == 1 -> {
                    helper.setText(R.id.tv_game_result, mContext.string(R.string.game_win))
                    helper.setTextColor(R.id.tv_game_result, mContext.color(R.color.colorFFB000))
                }
                else -> {
                    helper.setText(R.id.tv_game_result, mContext.string(R.string.game_over))
                    helper.setTextColor(R.id.tv_game_result, mContext.color(R.color.colorErrorRed))
                }
            }
        }

        // Levels 1 and 2 hide the text label and show an image badge in tv_mvp. Any other level,
        // or a null item, hides the badge and shows levelMessage instead. Each branch sets both
        // views' visibility because holders are reused across rows.
        when (item?.level) {
            1 -> {
                helper.setVisible(R.id.tv_other_evaluate, false)
                helper.setVisible(R.id.tv_mvp, true)
                // Only the exact value "CN" picks the first drawable; any other language value
                // gets the _en variant.
                if (spHelper.mLanguage == "CN") {
                    helper.setBackgroundRes(R.id.tv_mvp, R.drawable.ic_winner_mvp)
                } else {
                    helper.setBackgroundRes(R.id.tv_mvp, R.drawable.ic_winner_mvp_en)
                }
            }
            2 -> {
                helper.setVisible(R.id.tv_other_evaluate, false)
                helper.setVisible(R.id.tv_mvp, true)
                if (spHelper.mLanguage == "CN") {
                    helper.setBackgroundRes(R.id.tv_mvp, R.drawable.ic_loser_mvp)
                } else {
                    helper.setBackgroundRes(R.id.tv_mvp, R.drawable.ic_loser_mvp_en)
                }
            }
            else -> {
                helper.setVisible(R.id.tv_other_evaluate, true)
                helper.setVisible(R.id.tv_mvp, false)
                helper.setText(R.id.tv_other_evaluate, item?.levelMessage)
            }
        }

        helper.setVisible(R.id.equip_list, true)
        helper.quoteRecycler.adapter = EquipAdapter(item?.equip)
    }

    /**
     * This is created on first access, which happens in the first convert call that reaches a
     * level 1 or level 2 row.
     */
    private val spHelper: PrefsHelper by lazy {
        PrefsHelper(BaseApplication.app.getSharedPreferences(ZbtConst.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE))
    }

    class GameViewHolder(view: View) : BaseViewHolder(view) {
        val quoteRecycler: RecyclerView = getView(R.id.equip_list)
        init {
            quoteRecycler.horizontal()
        }
    }
}
