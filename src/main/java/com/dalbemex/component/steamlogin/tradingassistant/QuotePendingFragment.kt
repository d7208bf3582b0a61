/*
 * Shows a list of pending trade offers and lets the user act on each one. When the "isPause"
 * argument is true or missing, it shows an empty layout and does nothing else. Otherwise initView
 * obtains OfferFragmentVM and requests the first page. The first list it receives builds the
 * adapter over the shared mList. A tap on a row either sends an action at once or opens a confirm
 * dialog. Each finished action reloads the list from page 0.
 */
package com.dalbemex.component.steamlogin.tradingassistant

import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalbemex.component.common.dialog.ZbtCustomDialog
import com.dalbemex.component.common.util.colorSpan
import com.dalbemex.component.common.util.color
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
 * initView relies on getLayoutResource having set mIsPause first, because while the field keeps
 * its default of true, initView returns without doing anything.
 */
class QuotePendingFragment : BaseFragment() {

    // 初始是被暂停接单
    private var mIsPause = true

    /**
     * The adapter is built over this same instance, so the list is cleared and refilled in place
     * rather than replaced, and the rows follow after a notify.
     */
    var mList = ArrayList<OfferListBean.Offer>()

    var mAdapter: AssistantQuoteAdapter? = null

    lateinit var mViewModel: OfferFragmentVM

    /**
     * Kept in a field so that refresh can reset its page and send the same body again.
     */
    private var mRequestBody: OfferListBodyBean?= null


    var mDialog: ZbtCustomDialog? = null

    override fun getLayoutResource(): Int {
        // A missing bundle or a missing key counts as paused, which matches the default of the
        // field.
        mIsPause = arguments?.getBoolean("isPause") ?: true
        // Only the non-paused layout contains refresh_view and quote_list, which initView and
        // initAdapter look up with `!!`.
        return if (!mIsPause) R.layout.fragment_assistant_quote else R.layout.include_quote_empty
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {}

    override fun initView() {
        if (mIsPause) return
        // Pull-to-refresh is switched off, so reloads only come from refresh after an action.
        view!!.findViewById<SwipeRefreshLayout>(R.id.refresh_view).apply {
            isEnabled = false
        }
        mRequestBody = OfferListBodyBean(2)
        obtainViewModel(OfferFragmentVM::class.java)
            .apply {
                // The observers live as long as the view, so a recreated view registers its own.
                offerListBean.observe(viewLifecycleOwner, Observer {
                    // Each emission is the whole list and replaces the rows, also when a recreated
                    // view gets the last one again.
                    mList.clear()
                    mList.addAll(it.list)
                    // The adapter is built lazily on the first emission; later emissions only
                    // notify it about the refilled mList.
                    mAdapter?.notifyDataSetChanged() ?: initAdapter()
                })
                dataLoading.observe(viewLifecycleOwner, Observer {

                })
                // A false value is ignored; only true triggers a reload.
                actionFinish.observe(viewLifecycleOwner, Observer {
                    if(it){
                        refresh()
                    }
                })
            }.let {
                mViewModel = it
                mViewModel.getOfferList(mRequestBody!!)
            }
    }

    companion object {
        fun newInstance(isPause: Boolean): QuotePendingFragment {
            return QuotePendingFragment().apply {
                arguments = Bundle().apply {
                    putBoolean("isPause", isPause)
                }
            }
        }
    }

    /**
     * The rows are emptied and notified before the request goes out, so the old offers disappear
     * while the reload runs. The page is then reset to 0 on the shared body.
     */
    private fun refresh(){
        mList.clear()
        mAdapter?.notifyDataSetChanged()
        mRequestBody?.page = 0
        mViewModel.getOfferList(mRequestBody!!)
    }

    private fun initAdapter() {
        mAdapter = AssistantQuoteAdapter(mList)
        view!!.findViewById<RecyclerView>(R.id.quote_list).apply {
            vertical()
            adapter = mAdapter
            // One child-click handler serves every row. The clicked view's id decides between the
            // accept path and the refuse path.
            itemChildClick { view, position ->
                mAdapter?.apply adapter@{
                    if (view.id == R.id.tv_quote_receive) {
                        // 含有出售中的饰品时直接接受报价，否则先弹窗确认
                        mList[position].sentItems.any {
                            it.isSell == 1
                        }.let {
                            if (it) {
                                // Offer actions sent from this screen are a close without a
                                // confirm, a confirmed accept and a refuse.
                                mViewModel.offerAction(OfferActionBodyBean(this@adapter.data[position].offerId,OfferActionBodyBean.ACTION_TYPE_CLOSE))
                            } else {
                                // The message is formatted with the number of sent items. For
                                // example, three items put "3" into the assistant_re_re text.
                                var accept = string(R.string.assistant_re_re,
                                    this@adapter.data[position].sentItems.size.toString())
                                ZbtCustomDialog.newInstance().apply {
                                    val acceptChangeNum =
                                        this@adapter.data[position].sentItems.size.toString()
                                    val acceptDialogContent =
                                        this@QuotePendingFragment.string(R.string.assistant_dialog_content_accept)
                                    title = this@QuotePendingFragment.string(R.string.dialog_tips)
                                    spanMessage { message ->
                                        message?.run {
                                            color(R.color.colorErrorRed).let {
                                                // Two ranges mark the text to colour red. The first
                                                // starts at the first occurrence of the count string
                                                // in accept. The second starts at the last
                                                // occurrence of the accept dialog content. Each
                                                // range ends at its start plus the matched length.
                                                // For example, a count "3" at index 7 gives 7..8.
                                                val ranges: Array<IntRange> = arrayOf(IntRange(accept.indexOf(acceptChangeNum),
                                                    accept.indexOf(acceptChangeNum) + acceptChangeNum.length),
                                                    IntRange(accept.lastIndexOf(acceptDialogContent),
                                                        accept.lastIndexOf(acceptDialogContent) + acceptDialogContent.length))
                                                message.colorSpan(accept, ranges, it)
                                            }
                                        }
                                    }
                                    // Cancel has an empty handler, so it only closes the dialog.
                                    leftClicks(this@QuotePendingFragment.string(R.string.cancel)) {}
                                    // The accept action is sent only from the confirm button; the
                                    // reload follows through the actionFinish observer.
                                    rightClicks(this@QuotePendingFragment.string(R.string.confirm)) {
                                        mViewModel.offerAction(OfferActionBodyBean(this@adapter.data[position].offerId,OfferActionBodyBean.ACTION_TYPE_RECEIVE))
                                    }
                                }.let {
                                    // Any dialog already showing under "dialog_fra" is removed in
                                    // the same transaction, so only one is attached at a time. The
                                    // transaction is added to the back stack and then passed to
                                    // show together with the tag.
                                    this@QuotePendingFragment.childFragmentManager
                                        .beginTransaction().also { ft ->
                                            this@QuotePendingFragment.childFragmentManager.findFragmentByTag("dialog_fra")
                                                ?.let {
                                                    ft.remove(it)
                                                }
                                            ft.addToBackStack(null)
                                            it.show(ft, "dialog_fra")
                                            // A reference to the most recently shown dialog is
                                            // kept.
                                            mDialog = it
                                        }
                                }
                            }
                        }
                    } else {
                        // Every child click other than the receive button takes this refuse path.
                        val refuseChangeNum = this@adapter.data[position].sentItems.size.toString()
                        val refuse =
                            string(R.string.assistant_re_se,
                                refuseChangeNum)
                        val refuseDialogContent =
                            string(R.string.assistant_dialog_content_refuse)
                        ZbtCustomDialog.newInstance().apply {
                            title = this@QuotePendingFragment.string(R.string.dialog_tips)
                            spanMessage { message ->
                                message?.run {
                                    color(R.color.colorErrorRed).let {
                                        // The same highlighting scheme as the accept dialog is
                                        // used, applied to the refuse text and the refuse dialog
                                        // content.
                                        val ranges = arrayOf(IntRange(refuse.indexOf(refuseChangeNum),
                                            refuse.indexOf(refuseChangeNum) + refuseChangeNum.length),
                                            IntRange(refuse.lastIndexOf(refuseDialogContent),
                                                refuse.lastIndexOf(refuseDialogContent) + refuseDialogContent.length))
                                        message.colorSpan(refuse,ranges,it)
                                    }
                                }
                            }
                            leftClicks(this@QuotePendingFragment.string(R.string.cancel)) {}
                            rightClicks(this@QuotePendingFragment.string(R.string.confirm)) {
                                // The refuse action is sent only after confirmation, using the
                                // offerId of the row at the clicked position.
                                mViewModel.offerAction(OfferActionBodyBean(this@adapter.data[position].offerId,OfferActionBodyBean.ACTION_TYPE_REFUSE))
                            }
                        }.let {
                            // The show logic is the same as for the accept dialog: the dialog
                            // tagged "dialog_fra" is replaced, and the new one is added to the
                            // back stack.
                            this@QuotePendingFragment.childFragmentManager
                                .beginTransaction().also { ft ->
                                    this@QuotePendingFragment.childFragmentManager.findFragmentByTag("dialog_fra")
                                        ?.let {
                                            ft.remove(it)
                                        }
                                    ft.addToBackStack(null)
                                    it.show(ft, "dialog_fra")
                                    mDialog = it
                                }
                        }
                    }
                }
            }
        }
    }

}
