/*
 * Drives the match list screen reached by the "/my/game" route under Robolectric, after signIn,
 * against the server that signIn returns. It checks paging, the mode filter, the detail page and
 * sharing, a failed page fetched again, and pull-to-refresh. Each test opens the screen, then
 * polls with waitFor until the adapter's data reaches a given size: 10 rows after page one, 12
 * after page two, and still 12 once page three comes back empty. adapter reads the rows through
 * the list's BaseQuickAdapter, and scrollToEnd makes the list ask for the next page. A tap that
 * opens a screen is read back with next() and launched with start().
 */
package com.dalbemex.zbt.ui.game

import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.MatchListBean
import com.dalbemex.zbt.dialog.AllGameDialog
import com.dalbemex.zbt.ui.TradeJobKit.next
import com.dalbemex.zbt.ui.TradeJobKit.open
import com.dalbemex.zbt.ui.TradeJobKit.signIn
import com.dalbemex.zbt.ui.TradeJobKit.start
import com.dalbemex.zbt.ui.TradeJobKit.waitFor
import com.umeng.socialize.ShareAction
import com.umeng.socialize.media.UMWeb
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MyGameJobsTest {

    /**
     * The cast is unchecked because RecyclerView.adapter has no row type. The result is nullable
     * so callers can poll with ?. before the screen has attached its adapter.
     */
    @Suppress("UNCHECKED_CAST")
    private fun adapter(list: RecyclerView) = list.adapter as BaseQuickAdapter<MatchListBean, *>?

    /** Scrolls to the last row, which asks the adapter for the next page. */
    private fun scrollToEnd(list: RecyclerView) {
        // itemCount also counts the load-more footer, so with 10 rows this scrolls to position 10,
        // the footer row that the other tests read for its failed or end text.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // The condition already holds, so this is a single pass of waitFor, used only for the work
        // waitFor does before its first check.
        waitFor { true }
    }

    @Test
    fun matchesPageAndFilterByModeThenAMatchSharesItsPage() {
        // The list is fetched for the signed-in user, so signIn has to run before the screen
        // opens.
        signIn()
        val screen = open("/my/game").get() as AppCompatActivity
        val list = screen.findViewById<RecyclerView>(R.id.my_game_data_list)
        // ?. on both steps because the adapter and its data may not exist yet when polling starts;
        // 10 is the size of the first page.
        waitFor { adapter(list)?.data?.size == 10 }
        scrollToEnd(list)
        // Two more rows arrive from page two, giving 12.
        waitFor { adapter(list)!!.data.size == 12 }

        // Mode filter: the dialog lists "All Games" and the server's modes; Ranked All Pick has six matches
        screen.findViewById<TextView>(R.id.tv_all_game).performClick()
        lateinit var dialog: AllGameDialog
        // also stores the fragment in dialog while the condition is checked, so dialog is set only
        // once the condition holds.
        waitFor { screen.supportFragmentManager.findFragmentByTag("all_game_dialog")?.also { dialog = it as AllGameDialog } != null }
        val modes = dialog.view!!.findViewById<RecyclerView>(R.id.mode_list)
        // The dialog's list lays out after the fragment appears, so the test waits for the row's
        // view holder. Row 3 is the mode that the assertions below name.
        waitFor { modes.findViewHolderForAdapterPosition(3) != null }
        modes.findViewHolderForAdapterPosition(3)!!.itemView.performClick()
        // The filter reloads the list from scratch: 6 rows, all of the chosen mode, not 12 plus
        // more.
        waitFor { adapter(list)!!.data.size == 6 }
        assertTrue(adapter(list)!!.data.all { it.mode == "Ranked All Pick" })
        assertEquals("Ranked All Pick", screen.findViewById<TextView>(R.id.tv_all_game).text.toString())

        // A match opens its detail page with the injected extras; sharing hands over its URL and title
        val match = adapter(list)!!.data[0]
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // next() is the intent the row tap started; start launches it so the detail page's mUrl
        // can be read.
        val detail = start(next()!!).get() as MyGameDetailActivity
        assertEquals(match.matchDetailUrl, detail.mUrl)
        // The recorded shares are cleared first, so that single() below sees only the share from
        // this tap and fails on zero or on two.
        ShareAction.shares.clear()
        detail.findViewById<TextView>(R.id.tv_share_record).performClick()
        val web = ShareAction.shares.single().media as UMWeb
        assertEquals(match.matchDetailUrl, web.toUrl())
        assertEquals(detail.getString(R.string.game_share_title, match.levelMessage), web.title)
    }

    @Test
    fun aFailedPageIsAskedForAgainAndOldRowsGoAtRefresh() {
        // Only the server from the signIn pair is needed here, to install a network hook.
        val (server, _) = signIn()
        // page 2 is lost on the way the first time; a tap on the footer asks for it again
        var asked = 0
        // Counts every request whose path ends in game/list. The first (page one) passes through
        // unchanged, the second (page two) is cut off after it is sent, and the third, the retry,
        // passes again. So asked goes 1, 2, 3.
        server.network = { path, r -> if (path.endsWith("game/list") && ++asked == 2) r.setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) else r }
        val screen = open("/my/game").get()
        val list = screen.findViewById<RecyclerView>(R.id.my_game_data_list)
        waitFor { adapter(list)?.data?.size == 10 }
        scrollToEnd(list)
        val failed = screen.getString(R.string.brvah_load_failed)
        // Position 10 is the footer under the 10 loaded rows. as? keeps polling while that
        // position is missing or not yet a TextView.
        waitFor { (list.findViewHolderForAdapterPosition(10)?.itemView as? TextView)?.text?.toString() == failed }
        // Tapping the failed footer asks for page two again. That is the third game/list request,
        // which the hook lets through.
        list.findViewHolderForAdapterPosition(10)!!.itemView.performClick()
        waitFor { adapter(list)!!.data.size == 12 }

        // a row tapped while pull-to-refresh reloads opens nothing
        list.scrollToPosition(0)
        waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.match_refresh)
        // Setting isRefreshing only shows the spinner and does not call the listener. So the
        // listener is read from the private mListener field and called directly, as a real pull
        // would do.
        refresh.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The row is tapped while the reload started by onRefresh is still running.
        row.performClick()
        // null means the tap started no screen.
        assertEquals(null, next())
        // Waiting for the spinner to stop lets the reload finish inside the test.
        waitFor { !refresh.isRefreshing }
    }

    @Test
    fun lastPageEndsPagingAndPullToRefreshStartsAgainFromPageOne() {
        signIn()
        val screen = open("/my/game").get()
        val list = screen.findViewById<RecyclerView>(R.id.my_game_data_list)
        waitFor { adapter(list)?.data?.size == 10 }
        scrollToEnd(list)
        waitFor { adapter(list)!!.data.size == 12 }
        scrollToEnd(list) // page 3 is empty: paging ends
        val end = screen.getString(R.string.brvah_load_end)
        // Position 12 is the footer under 12 rows, showing the load-end text once page three comes
        // back empty.
        waitFor { (list.findViewHolderForAdapterPosition(12)?.itemView as TextView?)?.text?.toString() == end }
        assertEquals(12, adapter(list)!!.data.size)
        // The URLs of the first 10 rows identify page one, so after the refresh they can be
        // compared in order.
        val firstPage = adapter(list)!!.data.take(10).map { it.matchDetailUrl }

        val refresh = screen.findViewById<SwipeRefreshLayout>(R.id.match_refresh)
        refresh.isRefreshing = true
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { !refresh.isRefreshing }
        // page 1 again in place of the old rows (its footer, once laid out, may fetch page 2 again)
        assertEquals(firstPage, adapter(list)!!.data.take(10).map { it.matchDetailUrl })
        assertTrue(adapter(list)!!.data.size <= 12)
    }
}
