/*
 * Binds each offer to a list row: it picks whether the row shows the received or the sent side,
 * then fills the avatar, nickname, a line with the count highlighted, the time and the item grid.
 * When any shown item is marked sold, it swaps the action buttons. A nested adapter renders that
 * side's items, and its more action routes to the detail page carrying the whole offer. The holder
 * sets the nested grid's layout and spacing once when it is created, so each bind only replaces
 * the nested adapter.
 */
package com.dalbemex.component.steamlogin.tradingassistant

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.zbt.view.AdapterMoreItem
import com.dalbemex.component.common.util.date
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toColorSizeSpan
import com.dalbemex.component.common.widgets.SpaceItemDecoration
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBean.Offer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 报价
 */
class AssistantQuoteAdapter(data:MutableList<Offer>) : BaseQuickAdapter<Offer, AssistantQuoteAdapter.QuoteViewHolder>(
    R.layout.item_assistant_quote,
    data
) {

    /**
     * Marks which side of an offer a row displays; convert picks one per item and every later
     * branch keys off it.
     */
    companion object {
        /**
         * 待收货
         */
        const val TYPE_RE: Int = 1
        /**
         * 待发货
         */
        const val TYPE_SE: Int = 2
    }

    /**
     * A null holder skips binding entirely because of the safe-call apply.
     */
    override fun convert(helper: QuoteViewHolder?, item: Offer) {
        helper?.apply {
            // Received wins when both counts are nonzero, and also when both are zero. Example:
            // received 0 and sent 3 gives TYPE_SE.
            val type = if (item.receivedCount != 0) {
                TYPE_RE
            } else if (item.sentCount != 0) {
                TYPE_SE
            } else {
                TYPE_RE
            }

            val avatar = getView<ImageView>(R.id.iv_avatar)
            loadImg {
                url = item.accountInfo.avatar
                image = avatar
            }
            setText(R.id.tv_user_name, item.accountInfo.nickname)

            val topInfo = if (type == TYPE_RE) {
                mContext.string(R.string.assistant_top_re, item.receivedCount.toString())
            } else {
                mContext.string(R.string.assistant_top_se, item.sentCount.toString())
            }

            val highlight = if (type == TYPE_RE) {
                item.receivedCount.toString()
            } else {
                item.sentCount.toString()
            }

            // The first occurrence of the count in the formatted line gets the accent color and a
            // 1.3 size. For example, a count of 12 found at index 5 gives the range 5..7.
            setText(
                R.id.tv_quote_info,
                topInfo.toColorSizeSpan(
                    topInfo.indexOf(highlight)..topInfo.indexOf(highlight) + highlight.length,
                    mContext.color(R.color.colorFFB000),
                    1.3f
                )
            )

            setText(R.id.tv_quote_time, item.offerTime.date())

            // Taps on these two buttons go to the adapter's child-click listener, so the owner of
            // the adapter handles them.
            addOnClickListener(R.id.tv_quote_receive, R.id.tv_quote_refuse)

            // 商品列表（最多展示三个，多于三个显示 更多）
            val list = getView<RecyclerView>(R.id.quote_detail_list)

            val items = if (type == TYPE_RE) item.receivedItems else item.sentItems
            val hasItemOnSale = items.any { it.isSell == 1 }// 发货中存在已出售的

            // Both branches set the visibility and the label because rows are recycled and would
            // otherwise keep the previous offer's button state.
            if (hasItemOnSale) {
                setVisible(R.id.tv_quote_refuse, false)
                setText(R.id.tv_quote_receive, mContext.string(R.string.assistant_close_order))
            } else {
                setVisible(R.id.tv_quote_refuse, true)
                setText(R.id.tv_quote_receive, mContext.resources.getString(R.string.quote_receive_btn))
            }

            // The limit of 3 is passed to the nested adapter, which calls back below for each
            // visible cell and for the overflow cell.
            val adapter = AdapterMoreItem(mContext, items, 3)
            adapter.setOnItemListener(object : AdapterMoreItem.OnItemClickListener {
                override fun onItemMoreClick() {
                    // 更多点击跳转
                    ARouter.getInstance().build("/assistant/quote/detail").run {
                        // The whole offer is passed under the key data, including the items that
                        // the grid leaves out.
                        withObject("data", item)
                    }.navigation()
                }

                override fun onItemClick(pos: Int) {

                }

                // An item marked sold shows the sale label instead of a price; any other item
                // shows its steam price after a dollar sign.
                override fun onViewInit(i: Int, img: ImageView, mLogo: ImageView, mPrice: TextView) {
                    mPrice.text = if (items[i].isSell == 1) {
                        mContext.string(R.string.assistant_decoration_sale)
                    } else {
                        "$ ${items[i].item?.steamPrice}"
                    }

                    loadImg {
                        url = items[i].item?.imageUrl
                        image = img
                    }


                    // Every cell gets the same fixed logo drawable, whatever the item.
                    loadImg {
                        resource = R.drawable.ic_dota2_logo
                        image = mLogo
                    }
                }

                // The overflow cell only loads the item image and gets no price or logo.
                override fun onViewMore(i: Int, img: ImageView) {
                    loadImg {
                        url = items[i].item?.imageUrl
                        image = img
                    }
                }
            })
            list.adapter = adapter
        }
    }

    /**
     * The class is inner so it can read the adapter's mContext. The grid and spacing are set here
     * once per holder, since adding the decoration in convert would stack a new one on every bind.
     */
    inner class QuoteViewHolder(view: View) : BaseViewHolder(view) {

        init {
            try {
                getView<RecyclerView>(R.id.quote_detail_list).also {
                    it.layoutManager = GridLayoutManager(mContext, 3)
                    it.addItemDecoration(SpaceItemDecoration(mContext).setSpace(6))
                }
            } catch (e: Exception) {
            }
        }
    }
}
