/*
 * Drives the deploy and bind screens under Robolectric against SteamStandIn and ApiServer, then
 * checks what reached each of them. Before every test, setUp resets both shared instances and
 * signs a new account in through Jobs.signIn, so each test starts with empty request logs and no
 * bot. Each test types into views and taps, then waits with Jobs.until, which sleeps and idles the
 * main looper until a step's view shows or the server holds the bot. Afterwards it reads the form
 * fields of SteamStandIn's recorded requests by path. The success path ends by building each
 * started screen in turn with Jobs.next.
 */
package com.dalbemex.component.steamlogin.tradingassistant

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.bot.steamauth.SteamGuardAccount
import com.dalbemex.component.steamlogin.bot.steamauth.TimeCorrector
import com.dalbemex.component.steamlogin.bot.util.JsonHelper
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.next
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.signIn
import com.dalbemex.component.steamlogin.tradingassistant.Jobs.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stub.api.Account
import stub.api.ApiServer
import stub.steam.SteamStandIn
import stub.steam.SteamStandIn.Login

/** The deploy and bind screens against the Steam stand-in and the server replacement, on to the running assistant. */
@RunWith(RobolectricTestRunner::class)
class DeployAssistantTest {
    /**
     * Reset in setUp, so its queued login replies, request log and smsCode belong to the running
     * test only.
     */
    private lateinit var steam: SteamStandIn
    /**
     * JUnit builds a new instance for each test, so this is read again every time; setUp resets
     * the shared server rather than replacing it.
     */
    private val server = ApiServer.shared()
    /**
     * The signed-in account whose bot field the server fills when the upload arrives; bot() waits
     * on it.
     */
    private lateinit var me: Account

    @Before
    fun setUp() {
        steam = SteamStandIn.shared().apply { reset() }
        server.reset()
        // Binds the account to the same Steam id the deploy logs into, which the uploaded bot's
        // steamId is compared with below.
        me = signIn(server, steam.steamId.toString())
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    /**
     * Only VISIBLE counts, so a view that is INVISIBLE or GONE reads as not shown.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** The bot the server stored for the account, once the upload arrived. */
    private fun bot() = me.also { until("bot upload") { it.bot != null } }.bot!!

    @Test
    fun deployAnswersWhatSteamAsksAddsTheAuthenticatorAndUploadsTheBot() {
        // The two queued replies make the screen go through a captcha step and then an e-mail code
        // step before the phone step can show.
        steam.loginReplies += listOf(Login.CAPTCHA, Login.EMAIL)
        val activity = Robolectric.buildActivity(DeployAssistantActivity::class.java).setup().get()
        activity.type(R.id.et_account, "bot1")
        activity.type(R.id.et_password, "pass 1")
        activity.type(R.id.et_api_key, "A1B2C3")
        activity.tap(R.id.tv_login)
        until("captcha") { activity.shown(R.id.ll_captcha) }
        activity.type(R.id.et_captcha, "K7PQ2")
        activity.tap(R.id.tv_login)
        until("e-mail code") { activity.shown(R.id.et_email_code) }
        activity.type(R.id.et_email_code, "F4G8H")
        activity.tap(R.id.tv_login)
        until("phone step") { activity.shown(R.id.ll_phone) }
        // The last dologin request must carry both answers at once, the captcha text and the
        // e-mail code.
        val login = steam.form(steam.last("/login/dologin"))
        assertEquals(listOf("K7PQ2"), login["captcha_text"])
        assertEquals(listOf("F4G8H"), login["emailauth"])
        // the captcha shown is the one Steam asked for, and showing it went without error
        until("captcha image") { steam.requests.any { it.path == "/public/captcha.php?gid=" + login["captchagid"]!!.single() } }
        assertFalse(ShadowToast.showedToast(activity.getString(R.string.deploy_steam_failed)))

        activity.type(R.id.et_phone, "+8613800000000")
        activity.tap(R.id.tv_add_phone)
        until("SMS step") { activity.shown(R.id.ll_sms) }
        // The typed number must reach Steam as the arg field of the last phoneajax request.
        assertEquals(listOf("+8613800000000"), steam.form(steam.last("/steamguard/phoneajax"))["arg"])

        // a wrong code shows Steam's answer and stays on the step
        activity.type(R.id.et_sms_code, "00000")
        activity.tap(R.id.tv_confirm_sms)
        until("Steam's answer") { ShadowToast.showedToast("短信验证码错误") }
        assertTrue(activity.shown(R.id.ll_sms))
        // The test fails on the null check here if SteamStandIn issued no SMS code for the phone
        // step.
        activity.type(R.id.et_sms_code, steam.smsCode!!)
        activity.tap(R.id.tv_confirm_sms)

        // Blocks for up to 20 seconds, idling the main looper, until the server holds the upload.
        val bot = bot()
        assertEquals(listOf("bot1", "A1B2C3", steam.steamId), listOf(bot.name, bot.apiKey, bot.steamId))
        // the stored secret is the authenticator Steam finalized with the SMS code
        val finalize = steam.form(steam.last("/ITwoFactorService/FinalizeAddAuthenticator/v0001"))
        assertEquals(listOf(steam.smsCode), finalize["activation_code"])
        // The code is regenerated for the authenticator_time sent in the request rather than for
        // the clock, so the comparison does not depend on when the test runs.
        assertEquals(finalize["authenticator_code"], listOf(SteamGuardAccount().apply { SharedSecret = bot.sharedSecret }
            .generateSteamGuardCodeForTime(finalize.getValue("authenticator_time").single()!!.toLong())))
        // the trade hold was read before the upload; the stand-in's usual two days: the token is settled
        assertTrue(steam.requests.any { it.path == "/zh-cn/wizard/HelpWhyCantITrade" })
        // Jobs.next waits for the intent the deploy screen started and builds
        // DeploySuccessActivity from it.
        val success = next<DeploySuccessActivity>()
        assertTrue(success.mHasToken)
        // The tip must be assistant_suspended formatted with "2", the hold days read from the help
        // page.
        assertEquals(success.getString(R.string.assistant_suspended, "2"), success.findViewById<TextView>(R.id.tv_content_tips).text.toString())
        success.tap(R.id.tv_back_to)
        // Waits until a screen is started by the back tap; the built screen is not inspected.
        next<AssistantActivity>()
    }

    @Test
    fun aRefusedSteamLoginShowsTheErrorAndGoesNoFurther() {
        // A single REFUSED reply makes the first login fail.
        steam.loginReplies += Login.REFUSED
        val activity = Robolectric.buildActivity(DeployAssistantActivity::class.java).setup().get()
        activity.type(R.id.et_account, "bot1")
        activity.type(R.id.et_password, "wrong")
        activity.tap(R.id.tv_login)
        // The API key is left empty; the refusal shows as the deploy_login_failed toast.
        until("the refusal") { ShadowToast.showedToast(activity.getString(R.string.deploy_login_failed)) }
        assertTrue(activity.shown(R.id.ll_login))
        assertFalse(activity.shown(R.id.ll_phone))
        // A refused login must leave the server without a bot for the account.
        assertNull(me.bot)
    }

    @Test
    fun bindSignsInWithTheMaFilesCodeAndUploadsThePastedMaFile() {
        // The same string is pasted into the screen and deserialized below to compute the expected
        // login code.
        val maFile = """{"shared_secret":"MTIzNDU2Nzg5MDEyMzQ1Njc4OTA=","account_name":"bot2","device_id":"android:7"}"""
        val activity = Robolectric.buildActivity(BindAssistantActivity::class.java).setup().get()
        activity.type(R.id.et_account, "bot2")
        activity.type(R.id.et_password, "pass2")
        activity.type(R.id.et_api_key, "D4E5F6")
        activity.type(R.id.et_mafile, maFile)
        activity.tap(R.id.tv_bind)

        val bot = bot()
        // The stored secret must be the pasted shared_secret string, unchanged.
        assertEquals(listOf("bot2", "MTKlGAZ3Fxn1QOGcFcD3Esf1MCO=", "D4E5F6"), listOf(bot.name, bot.sharedSecret, bot.apiKey))
        val sga = JsonHelper.Deserialize(SteamGuardAccount::class.java, maFile)
        val now = TimeCorrector.getInstance().currentTimeSeconds()
        val code = steam.form(steam.last("/login/dologin"))["twofactorcode"]!!.single()
        // Steam codes change every 30 seconds, so the code is accepted for the current window or
        // the one before; if now is 1000, the codes for 1000 and 970 both pass, and a window
        // boundary between login and check does not fail the test.
        assertTrue(code in listOf(now, now - 30).map { sga.generateSteamGuardCodeForTime(it) })
    }
}
