/*
 * Drives the quote handle screen, which lists the deliveries whose Steam offers are under way.
 * Deliveries are placed on the stub server directly and their state is changed there. The test
 * then waits for the screen's polling to bring each row's new status. It checks which action each
 * status gives the row's button and where tapping it leads.
 */
package com.dalbemex.zbt.ui.deliveryhandle

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.QuoteListBean
import com.dalbemex.zbt.ui.TradeJobKit.next
import com.dalbemex.zbt.ui.TradeJobKit.open
import com.dalbemex.zbt.ui.TradeJobKit.signIn
import com.dalbemex.zbt.ui.TradeJobKit.waitFor
import com.dalbemex.zbt.ui.storeH5Urls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.api.Delivery
import stub.api.addOrder
import stub.api.failDelivery

@RunWith(RobolectricTestRunner::class)
class QuoteJobsTest {

    @Suppress("UNCHECKED_CAST")
    private fun adapter(list: RecyclerView) = list.adapter as BaseQuickAdapter<QuoteListBean, *>?

    private fun button(list: RecyclerView, i: Int): TextView {
        waitFor { list.findViewHolderForAdapterPosition(i) != null }
        return list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.tv_quote_handle)
    }

    @Test
    fun polledStatusShowsEachStatusAction() {
        val (server, me) = signIn()
        // Stores the server's H5 links in prefs as home does, so the screen has them.
        server.storeH5Urls()
        val orders = List(2) { server.addOrder(me, status = 7) }
        // two offers being sent (what two deliveries leave on the server)
        val sent = orders.map { Delivery("D${it.id}", me, listOf(it), server.now()).also { d -> server.deliveries += d } }
        val screen = open("/delivery/quote_handle").get()
        val list = screen.findViewById<RecyclerView>(R.id.quote_list)
        waitFor { adapter(list)?.data?.size == 2 }

        // Steam made the offers: the next poll (5 s) shows "click to deal", which opens the offer
        server.advance(2000)
        // Waits up to 8 s so that at least one poll can run.
        waitFor(8000) { adapter(list)!!.data.all { it.status == 1 } }
        val open = button(list, 0)
        assertEquals(View.VISIBLE, open.visibility)
        assertEquals(screen.getString(R.string.handle_click_to_deal), open.text.toString())
        open.performClick()
        val steam = next()!!
        assertEquals("com.dalbemex.zbt.ui.setting.SteamLoginWebActivity", steam.component!!.className)
        // The button opens the Steam web screen with the row's own link as its url extra.
        assertEquals(adapter(list)!!.data[0].link, steam.getStringExtra("url"))

        // Failures: market closed opens the help page, a wrong trade link the trade-link setting
        server.failDelivery(sent[0].id, 1, "Steam market closed")
        server.failDelivery(sent[1].id, 3, "Trade link wrong")
        waitFor(8000) { adapter(list)!!.data.all { it.status == 4 } }
        // The rows need not keep the order the deliveries were sent in, so each button is looked
        // up by delivery id.
        val byId = adapter(list)!!.data.map { it.id }
        // Failure code 1 gives the help button, and code 3 gives the trade-link setting button.
        val help = button(list, byId.indexOf(sent[0].id))
        assertEquals(screen.getString(R.string.handle_view_help), help.text.toString())
        help.performClick()
        assertEquals("http://h5.service.example/help/steam-open?lang=en_US", next()!!.getStringExtra("url"))
        val setting = button(list, byId.indexOf(sent[1].id))
        assertEquals(screen.getString(R.string.handle_click_to_setting), setting.text.toString())
        setting.performClick()
        assertEquals("com.dalbemex.zbt.ui.setting.BindSteamTradeLinkActivity", next()!!.component!!.className)
    }

    @Test
    fun noOffersShowsTheEmptyList() {
        signIn()
        val screen = open("/delivery/quote_handle").get()
        val list = screen.findViewById<RecyclerView>(R.id.quote_list)
        waitFor { adapter(list) != null }
        // With no deliveries on the server, the adapter still gets set and shows its empty view.
        assertNotNull(adapter(list)!!.emptyView)
    }
}
