/*
 * Binds each quote entry to an item_quote_deal row. Bot name, avatar, Steam account date and item
 * count are filled the same way for every row, then the status picks the tips text and whether the
 * action button shows. Taps on that button are not handled here. They go through the adapter to
 * the host screen's child-click listener, along with the row position.
 */
package com.dalbemex.zbt.ui.deliveryhandle

import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.date
import com.dalbemex.component.common.util.loadImg
import com.dalbemex.component.common.util.string
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.QuoteListBean
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class QuoteHandleAdapter(data: List<QuoteListBean>) :
    BaseQuickAdapter<QuoteListBean, BaseViewHolder>(R.layout.item_quote_deal, data) {

    override fun convert(helper: BaseViewHolder?, item: QuoteListBean?) {
        helper?.apply {
            // The heading text is the same for every row, whatever the status.
            setText(R.id.tv_quote_state, string(mContext, R.string.handle_delivery_tips))
            setText(R.id.tv_quote_waiter_nickname, item?.bot?.name)
            setText(
                R.id.tv_steam_date,
                string(
                    mContext,
                    R.string.handle_add_steam_time,
                    item?.bot?.steamCreateTime?.date("yyyy-MM-dd")
                )
            )
            setText(
                R.id.tv_quote_decoration_num,
                string(mContext, R.string.handle_products_num, item?.num.toString())
            )
            // Registers the button for the adapter's child-click callback, so the host decides
            // what a tap does from the row's status and error code.
            addOnClickListener(R.id.tv_quote_handle)

            loadImg {
                setUrl(item?.bot?.avatar)
                setImage(getView(R.id.iv_quote_avatar))
            }

            // status: 0 sending, 1 waiting for the user, 3 completed, 4 failed
            when (item?.status) {
                ZbtConst.QUOTE_STATE_PENDING_DEAL -> {
                    setText(R.id.tv_quote_send_tips, string(mContext, R.string.handle_quote_being_sent))
                    setGone(R.id.tv_quote_handle, false)
                }

                ZbtConst.QUOTE_STATE_ACTIVITY -> {
                    setText(R.id.tv_quote_send_tips, string(mContext, R.string.handle_quote_send_msg))
                    setGone(R.id.tv_quote_handle, true)
                    setText(R.id.tv_quote_handle, string(mContext, R.string.handle_click_to_deal))
                }

                ZbtConst.QUOTE_STATE_SUCCESS ->{
                    setText(R.id.tv_quote_send_tips, string(mContext, R.string.handle_quote_been_completed))
                    setGone(R.id.tv_quote_handle, false)
                }

                ZbtConst.QUOTE_STATE_FAIL ->{
                    // The failure text comes from the server's message, not a string resource. The
                    // button starts hidden so that only recognised error codes reveal it.
                    setText(R.id.tv_quote_send_tips, item.message)
                    setGone(R.id.tv_quote_handle, false)

                    // setGone with true shows the button. For these two codes it overrides the
                    // hide above and relabels the button as a help or settings prompt.
                    if (item.errorCode == ZbtConst.QUOTE_FAIL_INVENTORY_PRIVACY) {
                        setGone(R.id.tv_quote_handle, true)
                        setText(R.id.tv_quote_handle, string(mContext, R.string.handle_view_help))
                    }
                    if (item.errorCode == ZbtConst.QUOTE_FAIL_TRADE_LINK) {
                        setGone(R.id.tv_quote_handle, true)
                        setText(R.id.tv_quote_handle, string(mContext, R.string.handle_click_to_setting))
                    }

                }
            }
        }
    }

}
