package com.dalbemex.zbt

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalbemex.zbt.ui.notification.NotificationActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stub.api.ApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {
    private val server = ApiServer.shared()

    @Before
    fun setUp() {
        server.reset()
        prefs().mLanguage = "US"
    }

    @Test
    fun homeBellOpensMessagesThatPageAndAreMarkedRead() {
        val a = server.createAccount("13800138000", "secret12", "86").also { it.region = "CN" }
        val msgs = (1..12).map { server.addMessage(a, 2, "Notice $it", "Body $it") }
        server.addMessage(a, 3, "Trade", "Sold", webview = "/person/task_center", webviewType = 2)
        signIn(server, a)
        prefs().mUpdateTime = System.currentTimeMillis() / 1000
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        home.findViewById<View>(R.id.iv_toolbar_notice).performClick()
        val screen = nextScreen() as NotificationActivity
        val list = screen.findViewById<RecyclerView>(R.id.notice_list)
        val tabs = screen.findViewById<TabLayout>(R.id.notice_tab)
        settle("first page") { (list.adapter?.itemCount ?: 0) >= 10 }
        // newest first, ten a page, plus the load-more footer
        assertEquals(11, list.adapter!!.itemCount)
        settle("unread counts") { tabs.getTabAt(0)!!.text.toString().contains("12") }
        assertTrue(tabs.getTabAt(1)!!.text.toString().contains("1"))
        // scrolling to the end asks for the page after the last id
        fun scrollToEnd() {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        scrollToEnd()
        settle("second page") { list.adapter!!.itemCount == 13 }
        // the newest message is unread; tapping it marks it read on the server and on the tab
        list.scrollToPosition(0)
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.view_notice_unread).visibility)
        first.performClick()
        settle("read") { msgs.last().read }
    }
}
