/*
 * Binds each list entry to an item_decoration cell by loading the same fixed image URL into its
 * tv_decoration_bg view. Because the item string is unused, the data list only sets how many cells
 * appear.
 */
package com.dalbemex.zbt.ui.deliveryhandle

import com.dalbemex.component.common.util.loadImg
import com.dalbemex.zbt.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GoodsDetailAdapter(data: List<String>) :
    BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_decoration, data) {

    override fun convert(helper: BaseViewHolder?, item: String?) {
        // The holder parameter is nullable in this override; when it is null, the cell is not
        // bound.
        helper?.let {
            loadImg {
                this.setUrl("https://i.c5game.com/economy/570/2016/07/16/d032e5e714f7d2f9c5b49282eebc40bb.png")
                this.setImage(helper.getView(R.id.tv_decoration_bg))
            }
        }
    }
}
