/*
 * Shows the trade offers the user has received and lets them accept or refuse each one. initView
 * loads the first page through OfferFragmentVM, and offerListBean results replace the adapter's
 * data. Tapping a row's child view either sends an action at once or opens a ZbtCustomDialog whose
 * confirm button sends it. When the view model reports actionFinish as true, the list is reloaded
 * and the open dialog is dismissed.
 */
package com.dalbemex.component.steamlogin.tradingassistant

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.dialog.ZbtCustomDialog
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.colorSpan
import com.dalbemex.component.common.util.itemChildClick
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.vertical
import com.dalbemex.zbt.base.BaseFragment
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferActionBodyBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBean
import com.dalbemex.component.steamlogin.tradingassistant.bean.OfferListBodyBean

/**
 * Registers the fragment with ARouter under this path, so it can be built by route lookup as well
 * as through newInstance.
 */
@Route(path = "/fragment/quote")
class QuoteReceiveFragment : BaseFragment() {

    companion object {
        fun newInstance(): QuoteReceiveFragment {
            return QuoteReceiveFragment()
        }
    }

    /**
     * Holds the most recently built confirmation dialog so the actionFinish observer can dismiss
     * it. The direct-close path never sets it, so it may be null or still point at an earlier
     * dialog.
     */
    var mDialog: ZbtCustomDialog? = null

    /**
     * Starting list passed to the adapter. Later results go through setNewData rather than this
     * field.
     */
    private val mList: MutableList<OfferListBean.Offer> = mutableListOf()
    /**
     * Paging request shared by the first load and refresh. refresh changes its page in place
     * rather than building a new body.
     */
    private var mRequestBody: OfferListBodyBean? = null

    private lateinit var mViewModel: OfferFragmentVM

    override fun getLayoutResource(): Int {
        return R.layout.fragment_assistant_quote
    }

    /**
     * Expects the view to exist already, because view!! throws if it is called earlier. The
     * observers are registered before the first getOfferList call, so the first result has a
     * listener.
     */
    override fun initView() {
        mRequestBody = OfferListBodyBean(1)
        val refreshView = view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_view)
        // Pull-to-refresh is turned off, so reloads come only from the actionFinish path.
        refreshView.isEnabled = false
        val adapter = AssistantQuoteAdapter(mList)
        mViewModel = obtainViewModel(OfferFragmentVM::class.java).apply {
            offerListBean.observe(this@QuoteReceiveFragment, Observer {
                adapter.setNewData(it.list)
            })
            // Loading state is observed, but nothing is done with it.
            dataLoading.observe(this@QuoteReceiveFragment, Observer {

            })
            // Only a true value triggers a reload. The dialog is dismissed with state loss
            // allowed, so it works even after the fragment's state has been saved.
            actionFinish.observe(this@QuoteReceiveFragment, Observer {
                if (it) {
                    refresh()
                    mDialog?.dismissAllowingStateLoss()
                }
            })
        }
        mViewModel.getOfferList(mRequestBody!!)
        view!!.findViewById<RecyclerView>(R.id.quote_list).apply {
            vertical()
            this.adapter = adapter
            // The click position indexes adapter.data, which holds whatever the most recent
            // setNewData supplied.
            itemChildClick { view, position ->
                when (view.id) {
                    R.id.tv_quote_receive -> {
                        val message: String
                        val changeNum: String
                        val action: String
                        // Offers containing an item on sale are acted on directly without confirmation
                        if (adapter.data[position].receivedItems.any {
                                it.isSell == 1
                            }) {
                            mViewModel.offerAction(
                                OfferActionBodyBean(
                                    adapter.data[position].offerId,
                                    OfferActionBodyBean.ACTION_TYPE_CLOSE
                                )
                            )
                        } else {
                            message = string(
                                R.string.assistant_re_re,
                                adapter.data[position].receivedItems.size.toString()
                            )
                            // Same count text that was formatted into message, so it can be found
                            // again for highlighting.
                            changeNum = adapter.data[position].receivedItems.size.toString()
                            action = string(R.string.assistant_dialog_content_accept)
                            mDialog =
                                ZbtCustomDialog.newInstance()
                                    .apply {
                                        title = this@QuoteReceiveFragment.string(R.string.dialog_tips)
                                        spanMessage {
                                            it?.run {
                                                val color = color(R.color.colorErrorRed)
                                                // indexOf takes the first match of the count text.
                                                // For example, with changeNum "3" at index 12, the
                                                // first range is 12..13. The action word is found
                                                // with lastIndexOf, so the last match is used.
                                                val index = message.indexOf(changeNum)
                                                val lastIndex = message.lastIndexOf(action)
                                                colorSpan(
                                                    this, message, arrayOf(
                                                        index..(index + changeNum.length),
                                                        lastIndex..(lastIndex + action.length)
                                                    ), color
                                                )
                                            }
                                        }
                                        // Cancel has an empty handler, so no request is sent.
                                        leftClicks(this@QuoteReceiveFragment.string(R.string.cancel)) {

                                        }
                                        // Reads adapter.data[position] when confirm is pressed,
                                        // not when the dialog is built.
                                        rightClicks(this@QuoteReceiveFragment.string(R.string.confirm)) {
                                            mViewModel.offerAction(
                                                OfferActionBodyBean(
                                                    adapter.data[position].offerId,
                                                    OfferActionBodyBean.ACTION_TYPE_RECEIVE
                                                )
                                            )
                                        }
                                    }
                            // Any fragment already tagged "dialog_fra" is removed in the same
                            // transaction, so only one of these dialogs is attached at a time.
                            childFragmentManager.beginTransaction().let {
                                childFragmentManager.findFragmentByTag("dialog_fra")
                                    ?.let { fragment ->
                                        it.remove(fragment)
                                    }
                                // Adds the transaction to the back stack, so Back undoes the show.
                                it.addToBackStack(null)
                                // Safe to force-unwrap because mDialog was assigned just above.
                                mDialog!!.show(it, "dialog_fra")
                            }

                        }
                    }
                    else -> {
                        // Any child click other than tv_quote_receive is handled as a refusal. The
                        // confirm button sends ACTION_TYPE_REFUSE for that offer.
                        val message = string(
                            R.string.assistant_re_se,
                            adapter.data[position].receivedItems.size.toString()
                        )
                        // The count highlighted in the refusal message, matched the same way as in
                        // the accept branch.
                        val changeNum = adapter.data[position].receivedItems.size.toString()
                        // The refuse wording, found in the message with lastIndexOf so it can be
                        // highlighted.
                        val action = string(R.string.assistant_dialog_content_refuse)
                        mDialog =
                            ZbtCustomDialog.newInstance()
                                .apply {
                                    title = this@QuoteReceiveFragment.string(R.string.dialog_tips)
                                    spanMessage {
                                        it?.run {
                                            val color = color(R.color.colorErrorRed)
                                            val index = message.indexOf(changeNum)
                                            val lastIndex = message.lastIndexOf(action)
                                            colorSpan(
                                                this, message, arrayOf(
                                                    index..(index + changeNum.length),
                                                    lastIndex..(lastIndex + action.length)
                                                ), color
                                            )
                                        }
                                    }
                                    leftClicks(this@QuoteReceiveFragment.string(R.string.cancel)) {

                                    }
                                    rightClicks(this@QuoteReceiveFragment.string(R.string.confirm)) {
                                        mViewModel.offerAction(
                                            OfferActionBodyBean(
                                                adapter.data[position].offerId,
                                                OfferActionBodyBean.ACTION_TYPE_REFUSE
                                            )
                                        )
                                    }
                                }
                        // Uses the same tag and back-stack handling as the accept dialog, so an
                        // accept dialog and a refuse dialog replace each other.
                        childFragmentManager.beginTransaction().let {
                            childFragmentManager.findFragmentByTag("dialog_fra")?.let { fragment ->
                                it.remove(fragment)
                            }
                            it.addToBackStack(null)
                            mDialog!!.show(it, "dialog_fra")
                        }
                    }
                }
            }
        }
    }


    /**
     * Visibility changes trigger no reload.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {

    }

    /**
     * Sets page to 0 on the shared request body and fetches again. This is called only from the
     * actionFinish observer.
     */
    private fun refresh() {
        mRequestBody?.page = 0
        mViewModel.getOfferList(mRequestBody!!)
    }

}
