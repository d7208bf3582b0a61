/*
 * Shows match equipment as images only. Each item_equip row loads the entry's image address into
 * its one ImageView, with no text or click handling bound.
 */
package com.dalbemex.zbt.ui.game

import com.dalbemex.component.common.util.loadImg
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.MatchEquipBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class EquipAdapter(data: List<MatchEquipBean>?) :
    BaseQuickAdapter<MatchEquipBean, BaseViewHolder>(R.layout.item_equip, data) {
    override fun convert(helper: BaseViewHolder?, item: MatchEquipBean?) {
        helper?.run {
            loadImg {
                setUrl(item?.image)
                setImage(getView(R.id.iv_equip))
            }
        }
    }
}
