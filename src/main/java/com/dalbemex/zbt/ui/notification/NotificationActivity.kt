package com.dalbemex.zbt.ui.notification

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.alibaba.android.arouter.facade.annotation.Route
import com.dalbemex.component.common.BaseActivity
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.component.common.util.setActTitle
import com.dalbemex.component.common.util.string
import com.dalbemex.zbt.R
import com.dalbemex.zbt.util.eventbean.EventToShowNoticeMsg
import kotlinx.android.synthetic.main.activity_notification.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Notification centre: one NotificationSystemFragment per message type (2 system, 3 trade,
 * 4 news), with each tab showing its unread count as the fragments report it.
 */
@Route(path = "/notification/index")
class NotificationActivity : BaseActivity() {

    /**
     * types, titles and the event's counts are matched by index in this order, so all three must
     * stay in step.
     */
    private val types = intArrayOf(ZbtConst.NOTICE_TYPE_SYSTEM, ZbtConst.NOTICE_TYPE_TRADE, ZbtConst.NOTICE_TYPE_NEWS)
    private val titles = intArrayOf(R.string.notification_system, R.string.notification_trade, R.string.notification_news)

    override fun setLayout(): Int = R.layout.activity_notification

    override fun initView() {
        // Registered so the unread counts the fragments post land on the tabs.
        EventBus.getDefault().register(this)
        setActTitle(string(R.string.notification_title))
        // All three pages stay alive: a fragment whose view is destroyed disposes its requests
        // for good.
        notice_page.offscreenPageLimit = types.size - 1
        notice_page.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = NotificationSystemFragment.newInstance(types[position])

            override fun getCount(): Int = types.size

            override fun getPageTitle(position: Int): CharSequence = string(titles[position])
        }
        // Tab titles come from getPageTitle here. onNoticeMsgEvent later rewrites them with the
        // counts.
        notice_tab.setupWithViewPager(notice_page)
    }

    /**
     * A count of 0 or less shows the plain title.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onNoticeMsgEvent(event: EventToShowNoticeMsg) {
        val counts = intArrayOf(event.systemNum, event.tradeNum, event.newsNum)
        for (i in types.indices) {
            // Before the tabs exist getTabAt gives null, and that tab is skipped.
            notice_tab.getTabAt(i)?.text = if (counts[i] > 0) {
                // The title and the count go into one string, e.g. the trade title with "3".
                string(R.string.notification_tab_count, string(titles[i]), "${counts[i]}")
            } else {
                string(titles[i])
            }
        }
    }

    override fun onDestroy() {
        // Unregistered before super so no event reaches a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
}
