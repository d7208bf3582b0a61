/*
 * Shows a paged list of DOTA2 delivery orders, lets the user tick pending ones and send them
 * together or one at a time, and opens an item detail dialog when a row is tapped. initView wires
 * the toolbar and buttons, builds the query body and subscribes to the view model's LiveData.
 * onResume resets paging and requests the first page, and the first non-null result builds the
 * adapter through initAdapter. mOrderList is handed to the adapter and every result appends to it.
 * A successful send opens the quote route, while a failed send re-enables the row button kept in
 * mClickBtn.
 */
package com.dalbemex.zbt.ui.deliveryhandle

import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.dialog.ZbtCustomDialog
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.clickFilter
import com.dalbemex.component.common.util.inflateLayout
import com.dalbemex.component.common.util.itemChildClick
import com.dalbemex.component.common.util.itemClick
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toast
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.component.common.util.vertical
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.DecorationDetailBodyBean
import com.dalbemex.zbt.bean.OrderListBean
import com.dalbemex.zbt.bean.OrderListBodyBean
import com.dalbemex.zbt.bean.OrderSendBodyBean
import com.dalbemex.zbt.dialog.DecorationDetailDialogFragment
import kotlinx.android.synthetic.main.activity_delivery_handle.*

@Route(path = "/delivery/handle")
class DeliveryHandleActivity : BaseActivity() {

    private lateinit var mViewModel: DeliveryHandleVM
    private var mAdapter: DeliveryHandleAdapter? = null
    // Each loaded page is appended here, and refresh or resume clears it before asking for the
    // first page again.
    private var mOrderList = arrayListOf<OrderListBean>()
    // Set by the choose-all button even when that tap deselects, cleared when a row is toggled by
    // hand, and set again once every pending row is checked.
    private var isAllCheck = false
    // Starts at 1, is pre-incremented by load more and is stepped back when a load fails.
    private var mPageNum = 1

    // Lazy, so the empty layout is inflated once and reused whenever a result comes back empty.
    private val notDataView: View by lazy {
        inflateLayout(R.layout.activity_empty)
    }

    private lateinit var mBodyBean: OrderListBodyBean
    // The row button disabled while its single send is in flight; error handlers re-enable it and
    // success drops it.
    private var mClickBtn: View? = null

    override fun setLayout(): Int = R.layout.activity_delivery_handle

    override fun initView() {
        toolbar_title.text = string(R.string.handle_delivery_title)

        toolbar_right_tv.setVisible()
        toolbar_right_tv.text = string(R.string.handle_quote_title)
        toolbar_right_tv.clickFilter(mCompositeDisposable) {
            startActivity("/delivery/quote_handle").navigation()
        }

        toolbar_left_back.click {
            onBackPressed()
        }

        // Only pending orders change. With three orders of which two are pending, one tap checks
        // those two and leaves the third alone.
        tv_choose_all.click {
            isAllCheck = true
            tv_choose_all.isSelected = !tv_choose_all.isSelected
            mOrderList.filter { it.orderDTO.status == ZbtConst.DELIVERY_STATE_PENDING }
                .forEach { it.check = tv_choose_all.isSelected }
            mAdapter?.notifyDataSetChanged()
        }

        // Checked rows are joined into one comma list, so ids 5 and 9 become "5,9"; with nothing
        // checked the list is empty and only a toast is shown.
        tv_one_click_delivery.clickFilter(mCompositeDisposable) {
            mAdapter?.let { adapter ->
                val orderListBean = adapter.data.filter { it.check }
                val orderIds = orderListBean.map {
                    it.orderDTO.id
                }.joinToString(",")
                if (orderIds.isEmpty()) {
                    toast(string(R.string.handle_choose_order_first))
                    return@clickFilter
                }
                mViewModel.sendOrder(OrderSendBodyBean(orderIds)).addTo(mCompositeDisposable)
            }
        }

        // Same reset as onResume. mBodyBean itself is never changed, because load more sends
        // copies, so this always asks for the original query.
        delivery_refresh.setOnRefreshListener {
            mPageNum = 1
            mOrderList.clear()
            mAdapter?.notifyDataSetChanged()
            isAllCheck = false
            tv_choose_all.isSelected = isAllCheck
            mViewModel.getOrderList(mBodyBean).addTo(mCompositeDisposable)
        }

        // Must be set before onResume, which reads this lateinit body.
        mBodyBean = OrderListBodyBean(ZbtConst.GAME_TYPE_DOTA2, 0, 1, 10, 2, 0)

        mViewModel = obtainViewModel(DeliveryHandleVM::class.java).apply {
            orderListData.observe(this@DeliveryHandleActivity, {
                // A null data field is ignored. With no adapter yet, the rows are appended first
                // and initAdapter then builds the adapter over them.
                it.data?.let { list ->
                    mOrderList.addAll(list)
                    mAdapter?.let { adapter ->
                        adapter.loadMoreComplete()
                        // The refresh flag tells a pull-to-refresh result from a load-more result.
                        // An empty refresh shows the empty view, while an empty load more ends
                        // paging. Results requested by onResume do not set the flag, so they take
                        // the else branch.
                        if (delivery_refresh.isRefreshing) {
                            delivery_refresh.isRefreshing = false
                            if (list.isEmpty()) {
                                adapter.setEmptyView(notDataView)
                            }
                            adapter.notifyDataSetChanged()
                        } else {
                            if (list.isEmpty()) {
                                adapter.loadMoreEnd()
                            } else {
                                adapter.notifyDataSetChanged()
                            }
                        }
                    } ?: initAdapter()
                }
            })

            // The button is not re-enabled here; returning from the quote page runs onResume,
            // which reloads the list.
            orderSendData.observe(this@DeliveryHandleActivity, {
                mClickBtn = null
                startActivity("/delivery/quote_handle").navigation()
            })

            // The view model reports failures by key: "loadError" for list loads and "sendError"
            // for sends.
            errorData.observe(this@DeliveryHandleActivity, {
                when (it) {
                    "loadError" -> {
                        // A failed next page is asked for again on retry.
                        if (mPageNum > 1) mPageNum--
                        mAdapter?.loadMoreFail()
                        delivery_refresh.isRefreshing = false
                    }
                    "sendError" -> {
                        mClickBtn?.isEnabled = true
                    }
                }
            })

            decorationInfoData.observe(this@DeliveryHandleActivity, {
                it.data?.let { data ->
                    val detailFragment = DecorationDetailDialogFragment()
                    detailFragment.setInfo(data)
                    detailFragment.show(supportFragmentManager, "detail_dialog")
                }
            })

            // Re-enables the pending row button and offers a dialog whose confirm opens the steam
            // login route with its url and type.
            steamErrorData.observe(this@DeliveryHandleActivity, { message ->
                mClickBtn?.isEnabled = true
                val dialog = ZbtCustomDialog.newInstance().apply {
                    title = this@DeliveryHandleActivity.string(R.string.dialog_tips)
                    this.message = message
                    rightClicks(this@DeliveryHandleActivity.string(R.string.confirm)) {
                        toNextPage {
                            setRoute("/ui/steam_login")
                            setParams("url" to "https://steamcommunity.com/login", "type" to "3")
                        }
                    }
                }
                // replace a dialog already shown under the same tag
                val transaction = supportFragmentManager.beginTransaction()
                supportFragmentManager.findFragmentByTag("dialog")?.let { transaction.remove(it) }
                transaction.addToBackStack(null)
                dialog.show(transaction, "dialog")
            })
        }

        // The flag is cleared before the dialog shows, so the instructions appear only on the
        // first visit. The shared "dialog" tag lets a later steam error dialog replace it.
        prefsHelper.mFirstEnterDeliver.let {
            if (it) {
                prefsHelper.mFirstEnterDeliver = false
                val dialog = ZbtCustomDialog.newInstance().apply {
                    title = this@DeliveryHandleActivity.string(R.string.handle_shipping_instructions)
                    message = this@DeliveryHandleActivity.string(R.string.handle_shipping_instructions_msg)
                    rightClicks(this@DeliveryHandleActivity.string(R.string.confirm)) {

                    }
                }
                val transaction = supportFragmentManager.beginTransaction()
                supportFragmentManager.findFragmentByTag("dialog")?.let { fragment -> transaction.remove(fragment) }
                transaction.addToBackStack(null)
                dialog.show(transaction, "dialog")
            }
        }
    }

    // Runs on every return to this screen, so statuses changed elsewhere are reloaded from page 1.
    override fun onResume() {
        super.onResume()
        mPageNum = 1
        mOrderList.clear()
        mAdapter?.notifyDataSetChanged()
        isAllCheck = false
        tv_choose_all.isSelected = isAllCheck
        mViewModel.getOrderList(mBodyBean).addTo(mCompositeDisposable)
    }

    // Called once, when the first non-null list result arrives.
    private fun initAdapter() {
        mAdapter = DeliveryHandleAdapter(mOrderList).apply {
            setEnableLoadMore(true)
            setOnLoadMoreListener( {
                // Pre-increment: after page 1 this requests page 2, and a "loadError" steps the
                // counter back so the retry asks for page 2 again.
                mViewModel.getOrderList(mBodyBean.copy(page = ++mPageNum))
                    .addTo(mCompositeDisposable)
            }, delivery_list)
        }
        // Covers a first result that was already empty.
        if (mOrderList.isEmpty()) mAdapter?.setEmptyView(notDataView)
        delivery_list.apply {
            vertical()
            adapter = mAdapter
            itemChildClick { view, position ->
                when(view.id) {
                    R.id.layout_check -> {
                        mAdapter?.let {
                            // A manual toggle always clears choose-all first; the check below
                            // restores it once no pending row is left unchecked.
                            if (isAllCheck) {
                                isAllCheck = false
                                tv_choose_all.isSelected = isAllCheck
                            }
                            it.data[position].check = !it.data[position].check
                            // The "pos" payload asks for a partial rebind of that row only.
                            it.notifyItemChanged(position, "pos")
                            // all is true on an empty filter, so with no pending rows any toggle
                            // marks choose-all selected.
                            if (it.data.filter {
                                    it.orderDTO.status == ZbtConst.DELIVERY_STATE_PENDING
                                }.all { it.check }) {
                                isAllCheck = true
                                tv_choose_all.isSelected = isAllCheck
                            }
                        }
                    }
                    R.id.tv_delivery_handle -> {
                        // Disabling the tapped view blocks repeat sends until an error handler
                        // enables it again.
                        mClickBtn = view
                        mClickBtn?.isEnabled = false
                        mAdapter?.let {
                            mViewModel.sendOrder(
                                OrderSendBodyBean(it.data[position].orderDTO.id)
                            ).addTo(mCompositeDisposable)
                        }
                    }
                }
            }
            itemClick { view, position ->
                mAdapter?.let {
                    // The detail request is built from the tapped order's item identifiers. The
                    // language becomes "zh-CN" when the stored language is "CN" and "en-US"
                    // otherwise.
                    mViewModel.getDecorationInfo(
                        DecorationDetailBodyBean(
                        appid = ZbtConst.GAME_TYPE_DOTA2,
                        classid = it.data[position].orderDTO.classid,
                        instanceid = it.data[position].orderDTO.instanceid,
                        itemId = it.data[position].orderDTO.itemId,
                        language = if (prefsHelper.mLanguage == "CN") "zh-CN"
                        else "en-US"
                    )
                    ).addTo(mCompositeDisposable)
                }
            }
        }
    }
}
