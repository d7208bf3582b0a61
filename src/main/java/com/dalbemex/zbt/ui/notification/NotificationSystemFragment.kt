/*
 * Shows one category of notices, chosen by the "type" argument, pages them in from
 * NotificationViewModel and keeps the unread badge counts in step over EventBus. Each time the
 * fragment becomes visible it clears the list and asks for the first page with "-1". The notice
 * observer appends each page, keeps the last id as the cursor for load-more, and builds the
 * adapter on the first response only. Tapping an unread row asks the view model to mark it read.
 * The read observer then updates that row, lowers this type's count and reposts all three counts.
 */
package com.dalbemex.zbt.ui.notification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.addTo
import com.dalbemex.component.common.util.itemClick
import com.dalbemex.component.common.util.obtainViewModel
import com.dalbemex.component.common.util.toNextPage
import com.dalbemex.component.common.util.vertical
import com.dalbemex.zbt.R
import com.dalbemex.zbt.base.BaseFragment
import com.dalbemex.zbt.bean.NotificationDataBean
import com.dalbemex.zbt.bean.ReadBodyBean
import com.dalbemex.zbt.util.eventbean.EventToShowNoticeMsg
import kotlinx.android.synthetic.main.fragment_notification_system.*
import org.greenrobot.eventbus.EventBus

// 系统消息、交易信息、资讯
class NotificationSystemFragment : BaseFragment() {

    override fun getLayoutResource() = R.layout.fragment_notification_system

    /**
     * initView overwrites this from the arguments whenever they exist, and Bundle.getInt yields 0
     * if the key is absent.
     */
    private var noticeType: Int = ZbtConst.NOTICE_TYPE_SYSTEM//2-系统消息;3-交易信息;4-资讯
    private lateinit var mViewModel : NotificationViewModel
    var mNoticeList = ArrayList<NotificationDataBean>()
    var mAdapter: NotificationSystemAdapter? = null
    /**
     * Paging cursor: the id of the last notice received, where "-1" requests the first page. An
     * empty page leaves it unchanged, so the next load-more resends the same cursor.
     */
    private var mLastNoticeId = "-1"
    /**
     * Position of the last tapped row, which the read-state observer uses to find the row to
     * update.
     */
    var mPos = 0
    /**
     * Seeded from every notice response and decremented locally after each successful mark-read,
     * so the badge changes without a refetch.
     */
    private var mSystemCount = 0
    private var mTradeCount = 0
    private var mInfoCount = 0

    /**
     * Inflated once against the list's parent without attaching, so it gets matching layout
     * params, then reused as the adapter's empty view.
     */
    private val notDataView: View by lazy {
        val inflater = LayoutInflater.from(activity)
        val parent = notice_list.parent as ViewGroup
        inflater.inflate(R.layout.activity_empty, parent, false)
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        if (isVisible){
            mNoticeList.clear()
            mAdapter?.notifyDataSetChanged()
            // Reloading from "-1" after clearing means pages fetched earlier are not kept across
            // visibility changes.
            addTo(mViewModel.getNotification(noticeType, "-1"), mCompositeDisposable)
        }
    }

    override fun initView() {
        arguments?.run {
            noticeType = getInt(STATE_TYPE)
        }
        // A recreated view is the kept root view, whose list and observers are already set up.
        if (::mViewModel.isInitialized) return

        mViewModel = obtainViewModel(NotificationViewModel::class.java)
        mViewModel.getNoticeData().observe(this, Observer {
            it.data?.run {
                mSystemCount = systemCount
                mTradeCount = tradeCount
                mInfoCount = infoCount
                EventBus.getDefault().post(EventToShowNoticeMsg(systemCount,tradeCount,infoCount))
                // For an empty page, lastOrNull gives null and the elvis keeps the previous
                // cursor.
                val bean = list.lastOrNull()
                mLastNoticeId = bean?.id?: mLastNoticeId
                mNoticeList.addAll(list)

                // The adapter exists only after the first response, so the empty view can only be
                // set then. Later responses either end load-more when empty or refresh the rows.
                if (null != mAdapter)run {
                    mAdapter?.run {
                        loadMoreComplete()
                        if (list.isEmpty()){
                            loadMoreEnd()
                        }else{
                            notifyDataSetChanged()
                        }
                    }
                }else{
                    initAdapter()
                }
            }
        })
        mViewModel.getStateRead().observe(this, Observer {
            // Only the local row status changes and the list is not fetched again.
            mAdapter?.data?.get(mPos)?.status = ZbtConst.NOTICE_READ
            mAdapter?.notifyItemChanged(mPos)
            // Only the count for this fragment's own type drops, and the other two are reposted as
            // they were.
            when(noticeType){
                ZbtConst.NOTICE_TYPE_SYSTEM -> mSystemCount--
                ZbtConst.NOTICE_TYPE_TRADE -> mTradeCount--
                ZbtConst.NOTICE_TYPE_NEWS -> mInfoCount--
            }
            EventBus.getDefault().post(EventToShowNoticeMsg(mSystemCount,mTradeCount,mInfoCount))
        })
        mViewModel.dataLoading.observe(this, Observer {

        })
        mViewModel.errorData.observe(this, Observer {
            // Any message posted to errorData marks the pending load-more as failed so it can be
            // retried.
            mAdapter?.loadMoreFail()
        })
    }

    private fun initAdapter() {
        // The local val shadows the nullable field, so the lambdas below capture a non-null
        // adapter.
        val mAdapter = NotificationSystemAdapter(mNoticeList)
        mAdapter.setEnableLoadMore(true)
        mAdapter.setOnLoadMoreListener({
            // Load-more passes the current cursor and false for showLoading, so handleLoading is
            // told not to show the loading state.
            addTo(mViewModel.getNotification(noticeType, mLastNoticeId, false), mCompositeDisposable)
        }, notice_list)
        this.mAdapter = mAdapter
        if (mNoticeList.isEmpty()) mAdapter.emptyView = notDataView
        notice_list.vertical()
        notice_list.adapter = this.mAdapter

        notice_list.itemClick { _, position ->
            mPos = position
            mAdapter.run {
                //已读
                if (data[position].status == ZbtConst.NOTICE_UN_READ) addTo(mViewModel.setMessageRead(ReadBodyBean((mNoticeList[position].id))), mCompositeDisposable)
                // Navigation happens whatever the read status, but only if webview is non-empty.
                // When webviewType is 1 the value goes as the "url" param to /ui/web, and
                // otherwise the string itself is used as the route.
                if (data[position].webview.isNotEmpty()) if (data[position].webviewType == 1){
                    toNextPage { route = "/ui/web";params = arrayOf("url" to data[position].webview) }
                }else{
                    toNextPage { route =  data[position].webview}
                }
            }
        }

    }

    companion object{

        private const val STATE_TYPE = "type"

        /**
         * The type goes into the fragment arguments under STATE_TYPE, where initView reads it
         * back.
         */
        fun newInstance(type: Int): NotificationSystemFragment{
            val fragment = NotificationSystemFragment()
            val bundle = Bundle()
            bundle.putInt(STATE_TYPE,type)
            fragment.arguments = bundle
            return fragment
        }

    }
}
