/*
 * Binds each offer item into an item_decoration row: it loads the item's image, sets one fixed
 * game logo background, and shows either a sale label or the item's Steam price.
 */
package com.dalbemex.component.steamlogin.tradingassistant

import android.widget.ImageView
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.string
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Quote details
 */
class QuoteDetailAdapter(data: List<OfferListBean.Offer.OfferItem>?)
    : BaseQuickAdapter<OfferListBean.Offer.OfferItem, BaseViewHolder>(R.layout.item_decoration, data) {
    override fun convert(helper: BaseViewHolder?, item: OfferListBean.Offer.OfferItem) {
        // The base signature allows a null holder; in that case nothing is bound.
        helper?.run {
            loadImg {
                setUrl(item.item?.imageUrl)
                setImage(helper.getView<ImageView>(R.id.tv_decoration_bg))
            }
            setBackgroundRes(R.id.iv_game_logo,R.drawable.ic_dota2_logo)
            // Only isSell equal to 1 shows the sale label; any other value shows the price.
            if (item.isSell==1){
                setText(R.id.tv_decoration_price,string(mContext,R.string.assistant_decoration_sale))
            }else {
                // When item.item is null, the concatenation produces "$ null" rather than failing.
                setText(R.id.tv_decoration_price,"$ "+item.item?.steamPrice)
            }
        }
    }
}
