/*
 * Shows the user's pending trade quotes and keeps them current by polling the view model every 5
 * seconds while the screen is resumed. onResume starts the poll, and onPause stops it by clearing
 * mCompositeDisposable. Each poll sends the ids of the quotes already listed. The quoteListData
 * observer refills the shared mQuoteList, creating the adapter on the first non-null response. Row
 * clicks open the Steam login, a help web page or the trade-link settings, depending on each
 * quote's status and error code.
 */
package com.dalbemex.zbt.ui.deliveryhandle

import android.view.View
import androidx.lifecycle.Observer
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.bean.WebUrlBean
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.click
import com.dalbemex.component.common.util.clickSpan
import com.dalbemex.component.common.util.color
import com.dalbemex.component.common.util.customizeDivider
import com.dalbemex.component.common.util.inflateLayout
import com.dalbemex.component.common.util.itemChildClick
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.observableToMain
import com.dalbemex.component.common.util.setVisible
import com.dalbemex.component.common.util.startActivity
import com.dalbemex.component.common.util.string
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.component.common.util.vertical
import com.dalbemex.component.common.widgets.SpaceItemDecoration
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.QuoteListBean
import com.google.gson.Gson
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_quote_handle.*
import java.util.concurrent.TimeUnit

@Route(path = "/delivery/quote_handle")
class QuoteHandleActivity : BaseActivity() {

    /**
     * Inflated once on first use, then reused as the empty view by both the observer and
     * initAdapter.
     */
    private val notDataView: View by lazy { inflateLayout(R.layout.activity_empty) }
    private lateinit var mViewModel: DeliveryHandleVM
    private var mAdapter: QuoteHandleAdapter? = null
    private var mQuoteList = arrayListOf<QuoteListBean>()
    /**
     * Reusable buffer, rebuilt from mQuoteList on every poll tick.
     */
    private var ids = arrayListOf<String>()

    override fun setLayout() = R.layout.activity_quote_handle

    override fun initView() {
        toolbar_title.text = string(R.string.handle_quote_title)
        toolbar_right_tv.setVisible()

        toolbar_left_back.click {
            onBackPressed()
        }

        //点击查看更多后跳转
        with(tv_load_error_tips) {
            val tips = string(R.string.page_load_error_tips)
            // The clickable span starts just after the first full-width comma, so for "abc，def"
            // the index is 3 and the span starts at 4. With no comma, indexOf gives -1 and the
            // span starts at 0.
            val startIndex = tips.indexOf("，") + 1
            clickSpan(tips, arrayOf(IntRange(startIndex, tips.length)), color(R.color.colorAccent), true) { obj ->
                if (prefsHelper.mUrls.isNotEmpty()) {
                    // The stored URL JSON is parsed on each click, and only when it is non-empty;
                    // otherwise the click does nothing.
                    val mUrlBean = Gson().fromJson(prefsHelper.mUrls, WebUrlBean::class.java)
                    toNextPage {
                        setRoute("/ui/web")
                        setParams("url" to mUrlBean.offerFailedUrl)
                    }
                }
            }
        }

        //更新Steam登录时间
        with(tv_steam_date_tips) {
            val tips = string(R.string.add_steam_date_tips)
            val startIndex = tips.indexOf("，") + 1
            clickSpan(tips, arrayOf(IntRange(startIndex, tips.length)), color(R.color.colorAccent), true) { obj ->
                if (prefsHelper.mUrls.isNotEmpty()) {
                    val mUrlBean = Gson().fromJson(prefsHelper.mUrls, WebUrlBean::class.java)
                    toNextPage {
                        setRoute("/ui/web")
                        setParams("url" to mUrlBean.steamTimeUrl)
                    }
                }
            }
        }

        mViewModel = obtainViewModel(DeliveryHandleVM::class.java)
        mViewModel.quoteListData.observe(this, Observer { response ->
            val responseData = response.data
            // A response with null data is ignored, so the previous list stays on screen.
            if (responseData != null) {
                mQuoteList.clear()
                mQuoteList.addAll(responseData)
                if (mAdapter != null) {
                    // An empty result clears the disposables, which ends the polling interval, and
                    // shows the empty view.
                    if (responseData.isEmpty()) {
                        mCompositeDisposable.clear()
                        mAdapter?.setEmptyView(notDataView)
                    }
                    mAdapter?.notifyDataSetChanged()
                } else {
                    // Only the first non-null response builds the adapter. Later ones refill
                    // mQuoteList in place and call notifyDataSetChanged.
                    initAdapter()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Polling restarts on every resume. Clearing in onPause keeps intervals from piling up.
        getTradePriceData()
    }

    override fun onPause() {
        super.onPause()
        mCompositeDisposable.clear()
    }

    private fun initAdapter() {
        mAdapter = QuoteHandleAdapter(mQuoteList)
        if (mQuoteList.isEmpty()) {
            mAdapter?.setEmptyView(notDataView)
        }
        with(quote_list) {
            vertical()
            adapter = mAdapter
            customizeDivider(SpaceItemDecoration(this@QuoteHandleActivity).setSpace(10).setSpaceColor(color(R.color.colorMainBg)))

            itemChildClick { view, position ->
                if (mQuoteList[position].status == ZbtConst.QUOTE_STATE_ACTIVITY) {
                    this@QuoteHandleActivity.startActivity("/ui/steam_login")
                            .withString("url", mQuoteList[position].link)
                            .navigation()
                } else if (mQuoteList[position].errorCode == ZbtConst.QUOTE_FAIL_INVENTORY_PRIVACY) {
                    if (prefsHelper.mUrls.isNotEmpty()) {
                        val mUrlBean = Gson().fromJson(prefsHelper.mUrls, WebUrlBean::class.java)
                        toNextPage {
                            setRoute("/ui/web")
                            setParams("url" to mUrlBean.steamOpenUrl)
                        }
                    }
                } else if (mQuoteList[position].errorCode == ZbtConst.QUOTE_FAIL_TRADE_LINK) {
                    this@QuoteHandleActivity.startActivity("/setting/steam_link").withString("steamLink", prefsHelper.mSteamLink)
                            .withString("steamId", prefsHelper.mSteamId).navigation()
                }
            }
        }
    }

    //每5秒轮询一次报价状态，没有待处理的报价时停止轮询
    private fun getTradePriceData() {
        // An initial delay of 0 makes the first request fire immediately, then every 5 seconds.
        Observable.interval(0, 5, TimeUnit.SECONDS)
            .compose(observableToMain())
            .subscribe {
                ids.clear()
                mQuoteList.forEach {
                    ids.add(it.id)
                }
                // Polling stops once the list is non-empty and no quote is pending or active. An
                // empty list, as on the first tick, keeps it running.
                if (mQuoteList.find { it.status == ZbtConst.QUOTE_STATE_PENDING_DEAL || it.status == ZbtConst.QUOTE_STATE_ACTIVITY } == null &&
                    mQuoteList.isNotEmpty()
                ) {
                    mCompositeDisposable.clear()
                }
                // This request still runs on the tick that cleared the composite. It is added
                // after the clear, so one final refresh still arrives.
                mViewModel.getQuoteList(ids.joinToString(",")).addTo(mCompositeDisposable)
            }.addTo(mCompositeDisposable)
    }
}
