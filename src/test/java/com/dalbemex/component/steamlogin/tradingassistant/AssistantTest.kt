package com.dalbemex.component.steamlogin.tradingassistant

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper.getMainLooper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.dialog.ZbtCustomDialog
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.bot.steamauth.SteamGuardAccount
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.next
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.signIn
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.until
import com.dalbemex.zbt.ui.storeH5Urls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.api.Account
import stub.api.ApiServer
import stub.api.Bot
import stub.api.BotOffer
import stub.api.addBotOffer
import stub.api.addOrder
import java.time.Duration

/** The running trading assistant: its dispatch, token, offers and their detail, on the server replacement. */
@RunWith(RobolectricTestRunner::class)
class AssistantTest {
    private val server = ApiServer.shared()
    private val steamId = "76561198000000077"
    /**
     * Shared secret of the bot; the token test builds its own SteamGuardAccount from it to compute
     * the expected code.
     */
    private val secret = "MTKlGAZ3Fxn1QOGcFcD3Esf1MCO="
    private lateinit var me: Account

    @Before
    fun setUp() {
        server.reset()
        // Sign-in returns the Account whose bot, orders and offers the later steps change on the
        // server.
        me = signIn(server, steamId)
    }

    private fun open(): AssistantActivity {
        // The route first starts another activity, which is skipped here. The assistant is the
        // second activity started; without a bot, the second one is UnOpenAssistantActivity
        // instead.
        ARouter.getInstance().build("/assistant/index").navigation()
        next<Activity>()
        return next()
    }

    /**
     * Titles of the two tabs, which carry the received and sent counts through the quote_receive
     * and quote_pending formats.
     */
    private fun AssistantActivity.tabs() = (0..1).map { findViewById<com.dalbemex.flycotablayout.SlidingTabLayout>(R.id.quote_method).getTitleView(it).text.toString() }

    /** The received offers' list, laid out. */
    private fun Fragment.rows(): RecyclerView = view!!.findViewById<RecyclerView>(R.id.quote_list).apply {
        // A detached test view has no size. An exact measure and layout at 1080 by 6000 make the
        // RecyclerView bind its rows, so findViewHolderForAdapterPosition can return them.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    /**
     * Fails on the !! if the row has not been laid out.
     */
    private fun Fragment.tap(row: Int, id: Int) = rows().findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()

    private fun Fragment.confirm() = childFragmentManager.confirm("dialog_fra")

    private fun FragmentManager.confirm(tag: String) {
        // Idling first runs the pending fragment transaction, so the dialog can then be found by
        // its tag; right_button is the button the tests use to confirm.
        shadowOf(getMainLooper()).idle()
        (findFragmentByTag(tag) as ZbtCustomDialog).view!!.findViewById<View>(R.id.right_button).performClick()
    }

    /** Taps [id] on [row], confirms when the screen asks, and waits until [left] offers remain. */
    private fun Fragment.act(row: Int, id: Int, ask: Boolean, left: Int) {
        tap(row, id)
        // When no dialog is expected, confirm is skipped; calling it anyway would fail on the
        // missing fragment.
        if (ask) confirm()
        until("$left left") { rows().adapter!!.itemCount == left }
    }

    /** The bot on, item 3104 on sale, and offers of [type] (1 received, 2 sent) holding [items]. */
    private fun offers(type: Int, vararg items: List<String>): List<BotOffer> {
        // A bot with an empty trade link is enough for the offer lists.
        me.bot = Bot(steamId.toLong(), "bot", secret, "KEY", "")
        server.addOrder(me, "3104", status = 0)
        // Offers come back in the order given, so tests can read back each one's status.
        return items.map { if (type == 1) server.addBotOffer(me, 1, received = it) else server.addBotOffer(me, 2, sent = it) }
    }

    /**
     * first throws if no such fragment has been added yet.
     */
    private fun AssistantActivity.received() = supportFragmentManager.fragments.first { it is QuoteReceiveFragment }

    private fun AssistantActivity.sent() = supportFragmentManager.fragments.first { it is QuotePendingFragment }

    /** The detail of [row]'s offer, opened from its "more" cell (offers of three items or more). */
    private fun Fragment.detail(row: Int): QuoteDetailActivity {
        // The offer's own item list is laid out at 1080 by 400 so its cells bind. Position 2, the
        // third cell, is the "more" cell, which is why the offer needs three items or more.
        val items = rows().findViewHolderForAdapterPosition(row)!!.itemView.findViewById<RecyclerView>(R.id.quote_detail_list)
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        items.layout(0, 0, 1080, 400)
        items.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        return next()
    }

    @Test
    fun indexOpensTheNotEnabledPageWithoutABotAndTheRunningAssistantWithOne() {
        ARouter.getInstance().build("/assistant/index").navigation()
        next<Activity>()
        // Without a bot, the route leads to the not-enabled page, and its open button goes on to
        // the deploy page.
        next<UnOpenAssistantActivity>().findViewById<View>(R.id.tv_open_assistant).performClick()
        next<DeployAssistantActivity>()

        me.bot = Bot(steamId.toLong(), "bot", secret, "KEY", "https://trade.link/1")
        server.addBotOffer(me, 2, sent = listOf("3101"))
        val assistant = open()
        // mToken stays empty until the bot info arrives from the server.
        until("bot info") { assistant.mToken.isNotEmpty() }
        val now = System.currentTimeMillis() / 1000
        val sga = SteamGuardAccount().apply { SharedSecret = secret }
        // The token is accepted as the code for now or for 30 seconds earlier, because a 30-second
        // step may end between its making and this check.
        assertTrue(assistant.mToken in listOf(now, now - 30).map { sga.generateSteamGuardCodeForTime(it) })
        assertEquals(assistant.mToken, assistant.findViewById<TokenView>(R.id.token_progress).getTokenStr())
        assertEquals(steamId, assistant.findViewById<TextView>(R.id.tv_steam_id).text.toString())
        // No received offers and one sent offer.
        until("counts") { assistant.tabs() == listOf(assistant.getString(R.string.quote_receive, "0"), assistant.getString(R.string.quote_pending, "1")) }
    }

    @Test
    fun acceptingRefusingAndClosingOffersChangesTheListsAndCounts() {
        val one = listOf("3102")
        // Three received offers of item 3102 and one of 3104, the item on sale.
        val offers = offers(1, one, one, one, listOf("3104"))
        val assistant = open()
        val list = assistant.received()
        until("offers") { list.rows().adapter!!.itemCount == 4 }
        // Accepting with confirmation leaves 3 rows; the next line refuses the new first row,
        // which leaves 2.
        list.act(0, R.id.tv_quote_receive, true, 3)
        list.act(0, R.id.tv_quote_refuse, true, 2)

        // an item of the offer is on sale: the order is closed at once, without refusing or asking
        val row = list.rows().findViewHolderForAdapterPosition(1)!!.itemView
        // After the two removals, row 0 holds the third offer and row 1 holds the on-sale fourth.
        assertTrue(row.findViewById<View>(R.id.tv_quote_refuse).visibility != View.VISIBLE)
        assertEquals(assistant.getString(R.string.assistant_close_order), row.findViewById<TextView>(R.id.tv_quote_receive).text.toString())
        // Closing shows no dialog, so ask is false.
        list.act(1, R.id.tv_quote_receive, false, 1)
        // Accepted gives 3, refused 7 and closed 6; the untouched third offer keeps status 2 from
        // when it was added.
        assertEquals(listOf(3, 7, 2, 6), offers.map { it.status })
        // The looper clock moves on 5 seconds so that delayed main-thread work runs before the tab
        // count is read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        until("counts") { assistant.tabs()[0] == assistant.getString(R.string.quote_receive, "1") }

        // an offer handled elsewhere meanwhile: the server's answer is shown
        offers[2].status = 6
        // offers[2] was set to 6 on the server only, as if handled elsewhere. The list still shows
        // it at row 0, and accepting it must toast the server's message.
        list.tap(0, R.id.tv_quote_receive)
        list.confirm()
        until("answer") { ShadowToast.showedToast("This offer is no longer active") }
    }

    @Test
    fun sentOffersAreAcceptedRefusedAndClosed() {
        // Three sent offers; the third holds 3104, the item on sale, so its row closes without
        // asking.
        val offers = offers(2, listOf("3101"), listOf("3101"), listOf("3104"))
        val assistant = open()
        val list = assistant.sent()
        until("offers") { list.rows().adapter?.itemCount == 3 }
        // the list's view is taken down and made again, as a pager does: the same three offers show
        val asked = server.log.count { it.endsWith("bot/offer/list") }
        // Counts the list requests made so far, so the wait below can tell when the re-attached
        // view has asked again.
        assistant.supportFragmentManager.beginTransaction().detach(list).commitNow()
        assistant.supportFragmentManager.beginTransaction().attach(list).commitNow()
        until("the list again") { server.log.count { it.endsWith("bot/offer/list") } > asked }
        // Once the request is seen, the half-second pause and the idle let its reply reach the
        // list on the main thread before the rows are counted.
        Thread.sleep(500)
        shadowOf(getMainLooper()).idle()
        // Still three rows: the reload must not add the offers a second time.
        assertEquals(3, list.rows().adapter!!.itemCount)
        list.act(0, R.id.tv_quote_receive, true, 2)
        list.act(0, R.id.tv_quote_refuse, true, 1)
        // Row 0 is now the on-sale offer; closing it asks nothing and leaves no rows.
        list.act(0, R.id.tv_quote_receive, false, 0)
        assertEquals(listOf(3, 7, 6), offers.map { it.status })
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5))
        until("counts") { assistant.tabs()[1] == assistant.getString(R.string.quote_pending, "0") }
    }

    @Test
    fun theMoreCellOpensTheOfferDetailWithTheOffer() {
        me.bot = Bot(steamId.toLong(), "bot", secret, "KEY", "")
        // Three items so that the "more" cell exists; the partner name must also reach the detail
        // screen.
        val offer = server.addBotOffer(me, 1, received = listOf("3101", "3102", "3103"), partner = "Lina fan")
        val list = open().received()
        until("offers") { list.rows().adapter!!.itemCount == 1 }
        val detail = list.detail(0)
        // The detail holds the very offer the row showed, with its items in order.
        assertEquals(offer.id, detail.mData!!.offerId)
        assertEquals(listOf("3101", "3102", "3103"), detail.mData!!.receivedItems.map { it.item!!.itemId.toString() })
        assertEquals("Lina fan", detail.findViewById<TextView>(R.id.tv_user_name).text.toString())
    }

    @Test
    fun theOfferDetailAcceptsRefusesAndClosesOrShowsTheServersAnswer() {
        val three = listOf("3101", "3102", "3103")
        // Four received offers of three items each; the third includes 3104, which is on sale.
        val offers = offers(1, three, three, listOf("3101", "3102", "3104"), three)
        val list = open().received()
        until("offers") { list.rows().adapter!!.itemCount == 4 }

        // Opens the detail of row and taps button. It then confirms the dialog tagged "dialog" in
        // the detail's own fragment manager and waits for done.
        fun act(row: Int, button: Int, done: QuoteDetailActivity.() -> Boolean) = list.detail(row).apply {
            findViewById<View>(button).performClick()
            supportFragmentManager.confirm("dialog")
            until("answer") { done() }
        }
        // The list keeps its rows while the detail runs, so rows 0, 1 and 2 still hold the first
        // three offers, as the final statuses show.
        act(0, R.id.tv_quote_receive) { isFinishing }
        act(1, R.id.tv_quote_refuse) { isFinishing }
        val close = list.detail(2)
        // For the on-sale offer the refuse button is gone and the accept button reads as close.
        assertEquals(View.GONE, close.findViewById<View>(R.id.tv_quote_refuse).visibility)
        assertEquals(close.getString(R.string.assistant_close_order), close.findViewById<TextView>(R.id.tv_quote_receive).text.toString())
        // Closing needs no confirmation.
        close.findViewById<View>(R.id.tv_quote_receive).performClick()
        until("closed") { close.isFinishing }
        assertEquals(listOf(3, 7, 6), offers.take(3).map { it.status })

        // handled elsewhere meanwhile: the answer is shown and the detail stays
        offers[3].status = 7
        // offers[3] was set to 7 on the server only, so the detail must toast the server's message
        // and stay open.
        assertFalse(act(3, R.id.tv_quote_receive) { ShadowToast.showedToast("This offer is no longer active") }.isFinishing)
    }

    @Test
    fun copyingTheTokenAndTradeLinkAndTheHelpNotice() {
        me.bot = Bot(steamId.toLong(), "bot", secret, "KEY", "https://trade.link/1")
        server.storeH5Urls()
        val assistant = open()
        until("bot info") { assistant.mToken.isNotEmpty() }
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assistant.findViewById<View>(R.id.tv_copy_token).performClick()
        // Copying puts the token on the primary clip and shows the copied toast.
        assertEquals(assistant.mToken, clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(assistant.getString(R.string.copied), ShadowToast.getTextOfLatestToast())
        assistant.findViewById<View>(R.id.tv_copy_trade_link).performClick()
        assertEquals("https://trade.link/1", clipboard.primaryClip!!.getItemAt(0).text.toString())

        // the question mark: the notice, whose marked words open the trading rules
        assistant.findViewById<View>(R.id.iv_error_logo).performClick()
        shadowOf(getMainLooper()).idle()
        // The notice is a ZbtCustomDialog tagged "dialog"; the idle above lets its transaction run
        // first.
        val message = (assistant.supportFragmentManager.findFragmentByTag("dialog") as ZbtCustomDialog).view!!.findViewById<TextView>(R.id.message_tv)
        val text = message.text as Spanned
        assertEquals(assistant.getString(R.string.assistant_notice), text.toString())
        // The notice has exactly one clickable span, and tapping it starts a web screen whose url
        // extra points at the send-item rules.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(message)
        val web = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertTrue(web.getStringExtra("url")!!.contains("help/send-item-rule"))
    }

    @Test
    fun aPausedBotShowsItsStateOverEmptyLists() {
        // The status message itself, not a string resource, is what the error line must show.
        me.bot = Bot(steamId.toLong(), "bot", secret, "KEY", "").apply { status = -3; statusMessage = "Paused" }
        val assistant = open()
        until("bot info") { assistant.findViewById<TextView>(R.id.tv_error_info).text.toString() == "Paused" }
        val icon = assistant.findViewById<View>(R.id.iv_status)
        assertEquals(View.VISIBLE, icon.visibility)
        // createdFromResId tells which drawable resource the background was loaded from.
        assertEquals(R.drawable.ic_assistant_error, shadowOf(icon.background).createdFromResId)
        // The sent list's adapter may not be set yet, hence the safe call; both lists must end up
        // empty.
        until("lists") { assistant.received().rows().adapter!!.itemCount == 0 && assistant.sent().rows().adapter?.itemCount == 0 }

        // the sent tab's paused page, shown when the tab is made paused
        val paused = QuotePendingFragment.newInstance(isPause = true)
        // Added without a container, the fragment still makes its view, and the view's first child
        // holds the paused text.
        assistant.supportFragmentManager.beginTransaction().add(paused, "paused").commitNow()
        assertEquals(assistant.getString(R.string.assistant_paused), ((paused.view as ViewGroup).getChildAt(0) as TextView).text.toString())
    }
}
