/*
 * Drives the delivery handle screen against the shared stub ApiServer. Each test signs in, puts
 * orders on the server and opens the screen by route. It then waits on the main looper for rows,
 * dialogs or started activities. The cases cover the first-visit instructions, select-all and
 * one-click delivery leading to the quote page, a single delivery without a Steam session, a
 * failed page load retried from the footer, the empty list, and two more routes.
 */
package com.dalbemex.zbt.ui.deliveryhandle

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalbemex.component.common.dialog.ZbtCustomDialog
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.OrderListBean
import com.dalbemex.zbt.dialog.DecorationDetailDialogFragment
import com.dalbemex.zbt.ui.TradeJobKit.next
import com.dalbemex.zbt.ui.TradeJobKit.open
import com.dalbemex.zbt.ui.TradeJobKit.prefs
import com.dalbemex.zbt.ui.TradeJobKit.signIn
import com.dalbemex.zbt.ui.TradeJobKit.waitFor
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stub.api.addOrder
import stub.api.completeDelivery

@RunWith(RobolectricTestRunner::class)
class DeliveryJobsTest {

    /**
     * Nullable because the list has no adapter until the screen sets one. Callers wait on it being
     * non-null.
     */
    @Suppress("UNCHECKED_CAST")
    private fun adapter(list: RecyclerView) = list.adapter as BaseQuickAdapter<OrderListBean, *>?

    private fun row(list: RecyclerView, i: Int): View {
        // Waits because a row's holder exists only once that position is loaded and laid out.
        waitFor { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * No swipe gesture is simulated. This sets the spinner, fires the layout's private refresh
     * listener by reflection, and waits until the flag is cleared again.
     */
    private fun refresh(screen: AppCompatActivity) {
        val layout = screen.findViewById<SwipeRefreshLayout>(R.id.delivery_refresh)
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor { !layout.isRefreshing }
    }

    @Test
    fun selectAllAndOneClickDeliveryThenTheDoneOrdersLeaveTheList() {
        val (server, me) = signIn()
        // The other delivery test leaves this unset and ends at the Steam login prompt.
        me.steamTradeUrl = "https://steamcommunity.com/tradeoffer/new/?partner=39734273&token=aBcD1234"
        repeat(2) { server.addOrder(me) }
        val screen = open("/delivery/handle").get() as AppCompatActivity
        // First visit: the shipping instructions, once
        val intro = screen.supportFragmentManager.findFragmentByTag("dialog") as ZbtCustomDialog
        assertEquals(screen.getString(R.string.handle_shipping_instructions), intro.view!!.findViewById<TextView>(R.id.title_tv).text.toString())
        assertFalse(prefs.mFirstEnterDeliver)
        intro.view!!.findViewById<View>(R.id.right_button).performClick()

        val list = screen.findViewById<RecyclerView>(R.id.delivery_list)
        waitFor { adapter(list)?.data?.size == 2 }
        screen.findViewById<View>(R.id.tv_choose_all).performClick()
        assertTrue(adapter(list)!!.data.all { it.check })
        screen.findViewById<View>(R.id.tv_one_click_delivery).performClick()
        lateinit var quote: android.content.Intent
        // Keeps the first started activity's intent once one appears.
        waitFor { next()?.also { quote = it } != null }
        assertEquals(QuoteHandleActivity::class.java.name, quote.component!!.className)
        // Status 7 is also the status QuoteJobsTest gives orders whose offers are being sent.
        assertTrue(server.orders.all { it.status == 7 })

        // Back from the quote page the rows reload as being delivered; once the buyer accepted, they are gone
        refresh(screen)
        assertEquals(screen.getString(R.string.handle_in_delivery), row(list, 0).findViewById<TextView>(R.id.tv_delivery_state).text.toString())
        assertFalse(row(list, 0).findViewById<View>(R.id.tv_delivery_handle).isEnabled)
        // single() fails unless one-click delivery put both orders into exactly one delivery.
        server.completeDelivery(server.deliveries.single().id)
        refresh(screen)
        assertEquals(0, adapter(list)!!.data.size)
        assertNotNull(adapter(list)!!.emptyView)
    }

    @Test
    fun deliveringOneWithoutASteamSessionOffersSteamLogin() {
        val (server, me) = signIn()
        // Clearing the first-visit flag skips the instructions dialog, as checked just below.
        prefs.mFirstEnterDeliver = false
        server.addOrder(me)
        val screen = open("/delivery/handle").get() as AppCompatActivity
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("dialog"))
        val list = screen.findViewById<RecyclerView>(R.id.delivery_list)
        waitFor { adapter(list)?.data?.size == 1 }

        // The item's detail sheet
        row(list, 0).performClick()
        lateinit var sheet: DecorationDetailDialogFragment
        // A tap on the row body opens the detail sheet, tagged "detail_dialog".
        waitFor { screen.supportFragmentManager.findFragmentByTag("detail_dialog")?.also { sheet = it as DecorationDetailDialogFragment } != null }
        assertTrue(sheet.view!!.findViewById<TextView>(R.id.tv_des_content).text.isNotEmpty())
        sheet.dismiss()

        val deliver = row(list, 0).findViewById<View>(R.id.tv_delivery_handle)
        deliver.performClick()
        lateinit var dialog: ZbtCustomDialog
        waitFor { screen.supportFragmentManager.findFragmentByTag("dialog")?.also { dialog = it as ZbtCustomDialog } != null }
        // After the tap the button stays enabled and the order keeps status 1, so nothing was sent
        // yet.
        assertTrue(deliver.isEnabled)
        assertEquals(1, server.orders.count { it.status == 1 })
        dialog.view!!.findViewById<View>(R.id.right_button).performClick()
        val login = next()!!
        assertEquals("com.dalbemex.zbt.ui.setting.SteamLoginWebActivity", login.component!!.className)
        // The Steam login screen is asked for with type "3".
        assertEquals("3", login.getStringExtra("type"))
    }

    @Test
    fun aFailedPageIsAskedForAgainAndOldRowsGoAtRefresh() {
        val (server, me) = signIn()
        prefs.mFirstEnterDeliver = false
        // Twelve orders load as a first page of 10 rows and a second page of 2.
        repeat(12) { server.addOrder(me) }
        // page 2 is lost on the way the first time; a tap on the footer asks for it again
        var asked = 0
        // Counts order/list requests. Only the second one, for page 2, is cut off after it is
        // sent; every other request passes.
        server.network = { path, r -> if (path.endsWith("order/list") && ++asked == 2) r.setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) else r }
        val screen = open("/delivery/handle").get() as AppCompatActivity
        val list = screen.findViewById<RecyclerView>(R.id.delivery_list)
        waitFor { adapter(list)?.data?.size == 10 }
        // Position 10 is the load-more footer after the first 10 rows. Scrolling there asks for
        // the next page.
        list.scrollToPosition(10)
        val failed = screen.getString(R.string.brvah_load_failed)
        waitFor { (list.findViewHolderForAdapterPosition(10)?.itemView as? TextView)?.text?.toString() == failed }
        // Tapping the failed footer sends a third request, which passes and brings the list to 12
        // rows.
        row(list, 10).performClick()
        waitFor { adapter(list)!!.data.size == 12 }

        // a row tapped while pull-to-refresh reloads opens nothing
        list.scrollToPosition(0)
        val first = row(list, 0)
        val layout = screen.findViewById<SwipeRefreshLayout>(R.id.delivery_refresh)
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The row is tapped while the reload started just above is still running.
        first.performClick()
        waitFor { !layout.isRefreshing }
        assertEquals(null, screen.supportFragmentManager.findFragmentByTag("detail_dialog"))
    }

    @Test
    fun noOrdersShowsTheEmptyListAndOneClickAsksForAChoice() {
        signIn()
        prefs.mFirstEnterDeliver = false
        val screen = open("/delivery/handle").get()
        val list = screen.findViewById<RecyclerView>(R.id.delivery_list)
        waitFor { adapter(list) != null }
        assertNotNull(adapter(list)!!.emptyView)
        screen.findViewById<View>(R.id.tv_one_click_delivery).performClick()
        // With no rows, nothing is chosen, so one-click only shows this toast.
        assertEquals(screen.getString(R.string.handle_choose_order_first), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun goodsDetailAndHistoryQuoteOpenByTheirRoutes() {
        val goods = open("/goods/detail").get()
        assertEquals("货物详情", goods.findViewById<TextView>(R.id.toolbar_title).text.toString())
        // No orders are put on the server here, yet the detail list is expected to hold 9 items.
        assertEquals(9, goods.findViewById<RecyclerView>(R.id.delivery_detail_list).adapter!!.itemCount)
        assertTrue(open("/delivery/history_quote").get() is HistoryQuoteActivity)
    }
}
