package com.dalbemex.zbt

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalbemex.zbt.ui.login.WebviewX5Activity
import com.dalbemex.zbt.ui.my.TaskCenterActivity
import com.dalbemex.zbt.ui.notification.NotificationActivity
import com.google.android.material.tabs.TabLayout
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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
    /**
     * One server instance is shared by every test, so setUp resets it before each one.
     */
    private val server = ApiServer.shared()

    @Before
    fun setUp() {
        server.reset()
        // The language pref is fixed so the texts the tests compare come from one locale.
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
        // The first page has arrived once at least ten rows are bound.
        settle("first page") { (list.adapter?.itemCount ?: 0) >= 10 }
        // newest first, ten a page, plus the load-more footer
        assertEquals(11, list.adapter!!.itemCount)
        // All twelve type-2 messages are unread, so the first tab counts 12; the second tab holds
        // the single type-3 message.
        settle("unread counts") { tabs.getTabAt(0)!!.text.toString().contains("12") }
        assertTrue(tabs.getTabAt(1)!!.text.toString().contains("1"))
        // scrolling to the end asks for the page after the last id
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        list.layOut()
        // Advancing the main looper lets the callbacks posted by the scroll run and ask for the
        // next page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        // 10 rows from the first page, 2 from the second, plus the footer, make 13.
        settle("second page") { list.adapter!!.itemCount == 13 }
        // the newest message is unread; tapping it marks it read on the server and on the tab
        list.scrollToPosition(0)
        // The list is already measured, so a layout alone binds the first row again after the
        // scroll.
        list.layout(0, 0, 1080, 1920)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.view_notice_unread).visibility)
        first.performClick()
        // The last message added, "Notice 12", is the newest, so it is the row at position 0.
        settle("read") { msgs.last().read }
    }

    @Test
    fun comingBackToATabReloadsItsMessages() {
        val a = server.createAccount("13800138000", "secret12", "86")
        server.addMessage(a, 2, "Notice", "Body")
        signIn(server, a)
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.notice_list)
        val tabs = screen.findViewById<TabLayout>(R.id.notice_tab)
        // The list is laid out on each try, because rows only get bound when a layout runs after
        // the data arrives.
        settle("the message") { list.layOut(); list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.view_notice_unread) != null }
        // the message is gone from the server; the third tab takes the first one's view down, and back on
        // the first tab its list is asked for again and shows no rows
        server.messages.clear()
        // Only requests logged after this point count as the reload.
        val asked = server.log.size
        tabs.getTabAt(2)!!.select()
        tabs.getTabAt(0)!!.select()
        settle("the reload") { server.log.drop(asked).any { it.contains("message/list") } }
        // This gives the reload's reply time to arrive before the empty list is checked.
        Thread.sleep(300)
        settle("no rows") { list.layOut(); list.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.view_notice_unread) == null }
    }

    /** Lays the list out on a phone-sized screen, binding the rows (and the load-more footer) it shows. */
    private fun RecyclerView.layOut() {
        // An unmeasured RecyclerView has no size and binds no rows, so it is measured before the
        // layout.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
    }

    @Test
    fun openingAMessageFollowsItsLinkAndLowersTheUnreadCount() {
        val a = server.createAccount("13800138000", "secret12", "86")
        server.addMessage(a, 2, "Tasks", "New tasks", webview = "/person/task_center", webviewType = 2)
        server.addMessage(a, 2, "News", "Read on", webview = "http://pages.example/news/7", webviewType = 1)
        signIn(server, a)
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.notice_list)
        val tab = screen.findViewById<TabLayout>(R.id.notice_tab).getTabAt(0)!!
        val system = screen.getString(R.string.notification_system)
        fun row(i: Int) = list.findViewHolderForAdapterPosition(i)!!.itemView
        // the first page and the empty page the footer asks for next are both back: no reply is still
        // under way that could bring older counts after the read
        val end = screen.getString(R.string.brvah_load_end)
        // 3 items means the two messages plus the footer, which shows the load-end text once the
        // second page comes back empty.
        settle("the end of the list") { list.layOut(); (list.adapter?.itemCount == 3) && (row(2) as TextView).text.toString() == end }
        assertEquals(screen.getString(R.string.notification_tab_count, system, "2"), tab.text.toString())
        // a web link opens the in-app browser on that address; the message is read and the count drops
        row(0).performClick()
        val web = nextScreen() as WebviewX5Activity
        // The web message was added last, so it is the newest and sits in row 0.
        assertEquals("http://pages.example/news/7", web.findViewById<WebView>(R.id.steam_login_web).url)
        settle("one read") { tab.text.toString() == screen.getString(R.string.notification_tab_count, system, "1") }
        list.layOut()
        assertNotEquals(View.VISIBLE, row(0).findViewById<View>(R.id.view_notice_unread).visibility)
        // an in-app route opens that screen; with nothing unread the tab shows its plain title
        row(1).performClick()
        assertTrue(nextScreen() is TaskCenterActivity)
        settle("all read") { tab.text.toString() == system }
    }
}
