package com.dalbemex.component.steamlogin.tradingassistant

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.dialog.ZbtCustomDialog
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.bot.steamauth.SteamGuardAccount
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.next
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.signIn
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.api.Account
import stub.api.ApiServer
import stub.api.Bot
import stub.api.addBotOffer
import java.time.Duration

/** The running trading assistant: its dispatch, token, offers and their detail, on the server replacement. */
@RunWith(RobolectricTestRunner::class)
class AssistantTest {
    private val server = ApiServer.shared()
    private val steamId = "76561198000000077"
    private val secret = "MTIzNDU2Nzg5MDEyMzQ1Njc4OTA="
    private lateinit var me: Account

    @Before
    fun setUp() {
        server.reset()
        me = signIn(server, steamId)
    }

    private fun open(): AssistantActivity {
        ARouter.getInstance().build("/assistant/index").navigation()
        next<Activity>()
        return next()
    }

    private fun AssistantActivity.tabs() = (0..1).map { findViewById<com.dalbemex.flycotablayout.SlidingTabLayout>(R.id.quote_method).getTitleView(it).text.toString() }

    /** The received offers' list, laid out. */
    private fun Fragment.rows(): RecyclerView = view!!.findViewById<RecyclerView>(R.id.quote_list).apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    private fun Fragment.tap(row: Int, id: Int) = rows().findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()

    private fun Fragment.confirm() {
        shadowOf(getMainLooper()).idle()
        (childFragmentManager.findFragmentByTag("dialog_fra") as ZbtCustomDialog).view!!.findViewById<View>(R.id.right_button).performClick()
    }

    private fun AssistantActivity.received() = supportFragmentManager.fragments.first { it is QuoteReceiveFragment }

    @Test
    fun indexOpensTheNotEnabledPageWithoutABotAndTheRunningAssistantWithOne() {
        ARouter.getInstance().build("/assistant/index").navigation()
        next<Activity>()
        next<UnOpenAssistantActivity>().findViewById<View>(R.id.tv_open_assistant).performClick()
        next<DeployAssistantActivity>()

        me.bot = Bot(steamId.toLong(), "bot", secret, "KEY", "https://trade.link/1")
        server.addBotOffer(me, 2, sent = listOf("3101"))
        val assistant = open()
        until("bot info") { assistant.mToken.isNotEmpty() }
        val now = System.currentTimeMillis() / 1000
        val sga = SteamGuardAccount().apply { SharedSecret = secret }
        assertTrue(assistant.mToken in listOf(now, now - 30).map { sga.generateSteamGuardCodeForTime(it) })
        assertEquals(assistant.mToken, assistant.findViewById<TokenView>(R.id.token_progress).getTokenStr())
        assertEquals(steamId, assistant.findViewById<TextView>(R.id.tv_steam_id).text.toString())
        until("counts") { assistant.tabs() == listOf(assistant.getString(R.string.quote_receive, "0"), assistant.getString(R.string.quote_pending, "1")) }
    }

    @Test
    fun acceptingRefusingAndClosingOffersChangesTheListsAndCounts() {
        me.bot = Bot(steamId.toLong(), "bot", secret, "KEY", "")
        val offers = (1..3).map { server.addBotOffer(me, 1, received = listOf("3102")) }
        val assistant = open()
        val list = assistant.received()
        until("offers") { list.rows().adapter!!.itemCount == 3 }

        list.tap(0, R.id.tv_quote_receive)
        list.confirm()
        until("accepted") { list.rows().adapter!!.itemCount == 2 }
        list.tap(0, R.id.tv_quote_refuse)
        list.confirm()
        until("refused") { list.rows().adapter!!.itemCount == 1 }
        assertEquals(listOf(3, 7), offers.take(2).map { it.status })
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        until("counts") { assistant.tabs()[0] == assistant.getString(R.string.quote_receive, "1") }

        // an offer handled elsewhere meanwhile: the server's answer is shown
        offers[2].status = 6
        list.tap(0, R.id.tv_quote_receive)
        list.confirm()
        until("answer") { ShadowToast.showedToast("This offer is no longer active") }
    }

    @Test
    fun theMoreCellOpensTheOfferDetailWithTheOffer() {
        me.bot = Bot(steamId.toLong(), "bot", secret, "KEY", "")
        val offer = server.addBotOffer(me, 1, received = listOf("3101", "3102", "3103"), partner = "Lina fan")
        val list = open().received()
        until("offers") { list.rows().adapter!!.itemCount == 1 }
        val items = list.rows().findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.quote_detail_list)
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        items.layout(0, 0, 1080, 400)
        items.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val detail = next<QuoteDetailActivity>()
        assertEquals(offer.id, detail.mData!!.offerId)
        assertEquals(listOf("3101", "3102", "3103"), detail.mData!!.receivedItems.map { it.item!!.itemId.toString() })
        assertEquals("Lina fan", detail.findViewById<TextView>(R.id.tv_user_name).text.toString())
    }
}
