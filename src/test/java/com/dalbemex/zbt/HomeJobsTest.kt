/*
 * Runs the home screen and the game gate screen under Robolectric against ApiServer, using
 * top-level helpers that the settings tests in this package also call. settle idles the main
 * looper and polls a condition for up to ten seconds. prefs opens the zbt_name preferences the app
 * reads, signIn stores a session's tokens there, and nextScreen builds the last started activity
 * from its intent. Each test resets the shared server, creates and signs in an account, and sets
 * mUpdateTime to now unless the test is about the update check. It then creates MainActivity and
 * waits on visible views or on dialogs found by tag.
 */
package com.dalbemex.zbt

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.dalbemex.component.common.PrefsHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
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
import stub.api.steamProfile
import java.time.Duration

/** Waits for the app's io work, running the main looper between looks (for the job tests). */
fun settle(what: String = "the app", done: () -> Boolean) {
    // The deadline is fixed once; when it passes, the error names what was awaited.
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Idling before the first look lets work already posted to the main thread run, so a
        // condition that is already met returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // The sleep gives background io threads time to post their results before the next idle.
        Thread.sleep(30)
    }
}

/** The app's preferences, as the app keeps them. */
fun prefs() = PrefsHelper(RuntimeEnvironment.getApplication().getSharedPreferences("zbt_name", Context.MODE_PRIVATE))

/** Signs [a] in as the login screen leaves it: the session's tokens in the prefs. */
fun signIn(server: ApiServer, a: Account) = server.login(a).also {
    // Both tokens are stored; prefs() builds a new PrefsHelper on each call, over the same
    // preferences file.
    prefs().mToken = it.accessToken
    prefs().mRefreshToken = it.refreshToken
}

/** The screen the app started last, created from its intent. */
fun nextScreen(): Activity {
    // peek waits without taking the intent, so the following nextStartedActivity takes exactly the
    // one that was seen.
    settle("a screen to start") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
    val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
}

/**
 * Null when no fragment has that tag; a tagged fragment that is not a DialogFragment throws
 * ClassCastException.
 */
fun FragmentActivity.dialog(tag: String) = supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val server = ApiServer.shared()
    // A getter, so each read returns the application of the test that is running.
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.reset()
        // Fixes the app language so the English texts asserted below are the ones shown.
        prefs().mLanguage = "US"
    }

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun <T : View> MainActivity.v(id: Int) = findViewById<T>(id)
    private fun MainActivity.text(id: Int) = v<TextView>(id).text.toString()

    // The region defaults to CN; passing null leaves it unset, which makes home ask for a region
    // first.
    private fun account(region: String? = "CN") = server.createAccount("13800138000", "secret12", "86").also { it.region = region }

    @Test
    fun signedInHomeShowsTheServersFigures() {
        val a = account().apply {
            walletAmount = 12.5; uncollectedZbt = 0.25; steamId = "76561198000000001"
            // Map plus keeps the right side on equal keys, so checkTime and hasBot replace any
            // profile entries of the same name.
            lastCheck = server.steamProfile(steamId!!) + mapOf("checkTime" to 1_700_000_000_000L, "hasBot" to 0)
        }
        signIn(server, a)
        // An update time of now keeps the once-a-day update check from showing its dialog in this
        // test.
        prefs().mUpdateTime = System.currentTimeMillis() / 1000
        val home = home()
        // layout_account_detect turning visible marks that the home data has been drawn.
        settle("home data") { home.v<View>(R.id.layout_account_detect).visibility == View.VISIBLE }
        assertEquals(a.nickname, home.text(R.id.tv_user_name))
        // The wallet shows two decimals, 12.5 as 12.50; the uncollected amount of 0.25 below is
        // shown the same way.
        assertEquals("12.50", home.text(R.id.tv_wallet))
        assertEquals(View.VISIBLE, home.v<View>(R.id.tv_pending).visibility)
        assertEquals("0.25", home.text(R.id.tv_task))
        // the check: public, not hanging, tradeable = 40, drawn as 40 % of the ring
        assertEquals("40", home.text(R.id.tv_account_last_test_score))
        assertEquals(View.VISIBLE, home.v<View>(R.id.layout_my_game).visibility)
        assertTrue(home.text(R.id.tv_home_game_kda_per_game_num).isNotEmpty())
        assertTrue(home.text(R.id.tv_home_tips), home.text(R.id.tv_home_tips).contains("ZBT to receive"))
        assertEquals(View.GONE, home.v<View>(R.id.layout_to_detect).visibility)
        // the region is set, so the daily check-in ran and its dialog shows
        settle("check-in") { home.dialog("check_in_dialog") != null }
        // A single check-in brings signDays to 1.
        assertEquals(1, a.signDays)
        // the more-modules entry opens its dialog
        home.v<View>(R.id.layout_more_module).performClick()
        // One idle lets the dialog's fragment transaction commit before the fragments are listed.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.fragments.any { it.javaClass.simpleName == "HomeMoreModuleDialog" })
        // settings
        home.v<View>(R.id.tv_setting).performClick()
        // Read with no settle, so the settings tap must start its screen at once.
        assertEquals("com.dalbemex.zbt.ui.setting.AccountSettingActivity",
            shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun guestHomeSendsEntriesToLoginAndExitsOnSecondBack() {
        prefs().mUpdateTime = System.currentTimeMillis() / 1000
        val home = home()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, home.v<View>(R.id.tv_login_register).visibility)
        assertEquals(View.VISIBLE, home.v<View>(R.id.layout_to_detect).visibility)
        assertEquals(View.GONE, home.v<View>(R.id.scroll_view).visibility)
        assertEquals(View.GONE, home.v<View>(R.id.tv_wallet).visibility)
        home.v<View>(R.id.layout_to_open_game).performClick()
        // Any started screen whose simple name begins with Login passes.
        assertTrue(nextScreen().javaClass.simpleName.startsWith("Login"))
        home.onBackPressed()
        // The first back only shows the press-again toast and keeps the activity.
        assertEquals(home.getString(R.string.common_press_again_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        // A second back right after the first finishes the activity.
        assertTrue(home.isFinishing)
    }

    @Test
    fun regionChoiceIsSentThenTheCheckInShowsAndCloses() {
        val a = account(region = null)
        signIn(server, a)
        prefs().mUpdateTime = System.currentTimeMillis() / 1000
        val home = home()
        // Waits for the dialog's view and not just the fragment, because the tap below needs its
        // buttons.
        settle("region dialog") { home.dialog("locale_dialog")?.view != null }
        // The check-in must not start before a region is chosen.
        assertNull(home.dialog("check_in_dialog"))
        home.dialog("locale_dialog")!!.view!!.findViewById<View>(R.id.tv_chinese).performClick()
        settle("check-in") { home.dialog("check_in_dialog")?.view != null }
        // The tv_chinese choice is sent as CN.
        assertEquals("CN", a.region)
        assertEquals(1, a.signDays)
        val checkIn = home.dialog("check_in_dialog")!!
        // The first check-in's contribution text must contain 10.
        assertTrue(checkIn.view!!.findViewById<TextView>(R.id.tv_check_in_contribution).text.contains("10"))
        // Moves the main looper's clock on three seconds, so the dialog's timed close runs without
        // a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        settle("dialog closes") { !checkIn.isAdded }
    }

    @Test
    fun updateCheckRunsOncePerDayAndDownloadOpensTheBrowser() {
        // versionCode 99 with forcedUpdate 1 must make the dialog appear and keep it from being
        // cancelled.
        server.appVersion["versionCode"] = 99
        server.appVersion["forcedUpdate"] = 1
        // A last check time of 0 makes the daily update check due.
        prefs().mUpdateTime = 0
        val home = home()
        settle("update dialog") { home.dialog("update_dialog")?.view != null }
        val dialog = home.dialog("update_dialog")!!
        assertFalse(dialog.isCancelable)
        // The check must record its own time in seconds; anything within 60 seconds of now passes.
        assertTrue(System.currentTimeMillis() / 1000 - prefs().mUpdateTime < 60)
        dialog.view!!.findViewById<View>(R.id.tv_to_update).performClick()
        val browser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(server.appVersion["downloadUrl"], browser.dataString)
        // later the same day: no second check
        val again = home()
        // The sleep and idle give a second check time to show its dialog, if one were started.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(again.dialog("update_dialog"))
    }

    @Test
    fun logoutClearsTheTokenAndStartsLoginInANewTask() {
        val a = account()
        // The session is kept so its access token can be looked up on the server after logout.
        val session = signIn(server, a)
        prefs().mUpdateTime = System.currentTimeMillis() / 1000
        val home = home()
        settle("user info") { home.text(R.id.tv_user_name) == a.nickname }
        // Drops the intents started while loading, so the next one read is the login screen
        // started by logout.
        shadowOf(app).clearNextStartedActivities()
        home.v<View>(R.id.tv_exit).performClick()
        settle("logout") { prefs().mToken.isEmpty() }
        assertNull(server.sessions[session.accessToken])
        val login = shadowOf(app).nextStartedActivity
        assertNotNull(login)
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the login screen replaces the whole task.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(login.component!!.className.contains("Login"))
    }
}

/**
 * Opens the game gate directly and from home; setUp sets mUpdateTime to now so no update dialog
 * shows.
 */
@RunWith(RobolectricTestRunner::class)
class GameGateJobsTest {
    private val server = ApiServer.shared()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.reset()
        prefs().mLanguage = "US"
        prefs().mUpdateTime = System.currentTimeMillis() / 1000
    }

    @Test
    fun gateWaitsUntilTheGameIsOpenThenOpensMyGame() {
        val a = server.createAccount("13800138000", "secret12", "86").also { it.region = "CN" }
        signIn(server, a)
        // no Steam account yet: the server says the game is not open, the page waits
        val gate = Robolectric.buildActivity(com.dalbemex.zbt.ui.game.OpenGameActivity::class.java).setup().get()
        settle("status") { gate.findViewById<View>(R.id.layout_open_game_wait).visibility == View.VISIBLE }
        // While it waits, the gate starts no screen.
        assertNull(shadowOf(app).nextStartedActivity)
        // once it is, asking again opens the match list in its place
        a.steamId = "76561198000000001"
        gate.findViewById<View>(R.id.tv_open_game_refresh).performClick()
        // The gate finishes itself when it opens the match list.
        settle("my game") { gate.isFinishing }
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.contains("MyGame"))
    }

    @Test
    fun homeGameEntryGoesThroughTheGate() {
        val a = server.createAccount("13800138000", "secret12", "86").also { it.region = "CN"; it.steamId = "76561198000000001" }
        signIn(server, a)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle("home data") { home.findViewById<View>(R.id.layout_my_game).visibility == View.VISIBLE }
        // Drops the intents started while home loaded, so nextScreen gets the one from the tap.
        shadowOf(app).clearNextStartedActivities()
        home.findViewById<View>(R.id.layout_my_game).performClick()
        val gate = nextScreen()
        assertEquals("OpenGameActivity", gate.javaClass.simpleName)
        settle("my game") { gate.isFinishing }
        assertTrue(shadowOf(app).nextStartedActivity.component!!.className.contains("MyGame"))
    }
}
