/*
 * Tests drive the real screens against a shared stub ApiServer that is reset before each test,
 * with a fresh signed-in account. openCheck starts MainActivity, waits until the profile and URLs
 * have loaded, calls toAccountDetect, and picks up the started AccountCheckActivity through
 * next(). check() clicks submit, waits for the first row to show the checking status 100, advances
 * the main looper past the delay before the second phase, and waits for a final status. Assertions
 * read the CheckAdapter rows (1 pass, 2 fail, 0 nothing), their status texts, the header texts and
 * the prefs score.
 */
package com.dalbemex.component.check

import android.os.Looper.getMainLooper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.next
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.signIn
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.until
import com.dalbemex.zbt.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.api.Account
import stub.api.ApiServer
import stub.api.Bot
import stub.api.steamProfile
import java.time.Duration

/** The account check, opened from home, on accounts set up in the server replacement. */
@RunWith(RobolectricTestRunner::class)
class AccountCheckTest {
    /**
     * One instance serves every test, hence the reset in setUp.
     */
    private val server = ApiServer.shared()
    private val steamId = "76561198000000042"
    private lateinit var me: Account

    @Before
    fun setUp() {
        server.reset()
        // Tests change the returned account (bot, steamId) to shape what the server answers.
        me = signIn(server, steamId)
    }

    /** Home with the account loaded, then its account check. */
    private fun openCheck(): AccountCheckActivity {
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        until("home") { home.userInfo != null && home.prefsHelper.mUrls.isNotEmpty() }
        // Clears earlier starts so the activity toAccountDetect opens is the next one seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities()
        home.toAccountDetect()
        return next()
    }

    /** Starts the check and follows it through the server's second phase to its result. */
    private fun AccountCheckActivity.check() {
        tv_submit().performClick()
        until("checking") { row(0).status == 100 }
        // Runs the main-thread tasks delayed by up to 2 s without waiting in real time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000))
        until("result") { row(0).status != 100 }
    }

    private fun AccountCheckActivity.tv_submit() = findViewById<View>(R.id.tv_submit)
    private fun AccountCheckActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun AccountCheckActivity.row(i: Int) = (findViewById<RecyclerView>(R.id.rv).adapter as CheckAdapter).data[i]
    private fun AccountCheckActivity.statusView(i: Int): TextView {
        val rv = findViewById<RecyclerView>(R.id.rv)
        // Measures and lays out tall enough that all eight rows get view holders;
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 4000)
        return rv.findViewHolderForAdapterPosition(i)!!.itemView.findViewById(R.id.tv_status)
    }

    @Test
    fun anAccountPassingEverythingScoresAHundred() {
        server.steamProfile(steamId).putAll(mapOf("tokenStatus" to 1, "apiKeyStatus" to 1, "friendsCount" to 12, "gameTime" to 7200.0))
        me.bot = Bot(steamId.toLong(), "bot", null, "KEY", "")
        val check = openCheck()
        check.check()

        // All eight items pass.
        assertEquals((0..7).map { 1 }, (0..7).map { check.row(it).status })
        assertEquals(check.getString(R.string.tv_top_1_result, "100"), check.text(R.id.tv_top1))
        assertEquals(check.getString(R.string.tv_top_2_result_100), check.text(R.id.tv_top2))
        // The score is also kept in prefs.
        assertEquals(100, check.prefsHelper.mCheckScore)
        assertEquals(View.GONE, check.findViewById<View>(R.id.ll_bottom).visibility)
    }

    @Test
    fun aResultMissingAnItemKeepsEveryRowInItsPlace() {
        // a check that came back without data is kept as JSON null and shown on the next visit
        val cached = openCheck().apply { prefsHelper.mCheck = "null" }
        cached.finish()
        // openCheck runs once per row here, each time a fresh activity reading the cached "null".
        assertEquals((0..7).map { 0 }, (0..7).map { openCheck().row(it).status })

        server.steamProfile(steamId).putAll(mapOf("tokenStatus" to 1, "apiKeyStatus" to 1, "friendsCount" to 12, "gameTime" to 7200.0))
        val check = openCheck()
        check.check()
        assertEquals(check.getString(R.string.tv_item_result, "10"), check.statusView(4).text.toString())
        // the API key item is missing from the next result: its row shows nothing, the bot row stays sixth
        server.steamProfile(steamId)["apiKeyStatus"] = null
        check.check()
        // Only rows 4 and 5 drop out, taking the score from 100 to 70; row 4 alone is the 10 shown
        // above. No bot was set, so row 5 fails.
        assertEquals(listOf(1, 1, 1, 1, 0, 2, 1, 1), (0..7).map { check.row(it).status })
        assertEquals("", check.statusView(4).text.toString())
        assertEquals(check.getString(R.string.tv_top_1_result, "70"), check.text(R.id.tv_top1))
        // The bot row's click leads to enabling the assistant even after other items changed.
        check.statusView(5).performClick()
        assertEquals("com.dalbemex.component.steamlogin.tradingassistant.UnOpenAssistantActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun failingItemsScoreNothingAndOpenTheirHelp() {
        // Steam Guard off, profile hidden, trade hold; trading and API key fine; no bot, 3 friends, 20 hours
        server.steamProfile(steamId).putAll(mapOf("tokenStatus" to 0, "isPublic" to 0, "isHanging" to 1,
            "apiKeyStatus" to 1, "friendsCount" to 3, "gameTime" to 1200.0))
        val check = openCheck()
        check.check()

        // Only rows 3 and 4 pass, worth 30 together.
        assertEquals(listOf(2, 2, 2, 1, 1, 2, 2, 2), (0..7).map { check.row(it).status })
        assertEquals(check.getString(R.string.tv_top_1_result, "30"), check.text(R.id.tv_top1))
        assertEquals(check.getString(R.string.tv_top_2_result_0), check.text(R.id.tv_top2))
        // The friends row shows the current count instead of a pass or fail text.
        assertEquals(check.getString(R.string.detect_current_friends, "3"), check.statusView(6).text.toString())
        // the help link of each failing item opens the help page with its URL
        for ((row, page) in listOf(1 to "help/steam-open", 2 to "help/account-hold")) {
            assertEquals(check.getString(R.string.item_result), check.statusView(row).text.toString())
            check.statusView(row).performClick()
            val help = next<SteamLoginX5Activity>()
            // The query string is dropped, so only the help page path is compared.
            assertEquals(ApiServer.H5 + page, help.mUrl!!.substringBefore("?"))
        }
        // the bot item leads on to enabling the trading assistant
        check.statusView(5).performClick()
        assertEquals(check.getString(R.string.item_result_2), check.statusView(5).text.toString())
        assertEquals("com.dalbemex.component.steamlogin.tradingassistant.UnOpenAssistantActivity",
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }

    @Test
    fun checkErrorsEndQuietlyAndKeepTheSession() {
        val check = openCheck()
        val token = check.prefsHelper.mToken
        // 120: the Steam account is no longer the bound one; 1301: no Steam account at all
        for (bound in listOf("76561198000000099", null)) {
            me.steamId = bound
            check.tv_submit().performClick()
            // Real threads carry the request, so the test polls the server log for it.
            until("the server's answer") { server.log.count { it.contains("account/status") } > 0 }
            // Leaves time for the response to arrive before the looper delivers it.
            Thread.sleep(300)
            shadowOf(getMainLooper()).idle()
            // Each iteration then waits for its own request.
            server.log.clear()
        }
        // Neither error shows its message in either language.
        for (msg in listOf("Please bind this Steam account first", "请先绑定该Steam账号", "Please log in to Steam first", "请先登录Steam"))
            assertFalse(ShadowToast.showedToast(msg))
        assertEquals(token, check.prefsHelper.mToken)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        // No row changes when the check ends in an error.
        assertEquals((0..7).map { 0 }, (0..7).map { check.row(it).status })
    }
}
