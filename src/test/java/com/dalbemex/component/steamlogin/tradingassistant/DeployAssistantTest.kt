package com.dalbemex.component.steamlogin.tradingassistant

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.steamlogin.R
import com.dalbemex.component.steamlogin.bot.steamauth.SteamGuardAccount
import com.dalbemex.component.steamlogin.bot.steamauth.TimeCorrector
import com.dalbemex.component.steamlogin.bot.util.JsonHelper
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.steam.SteamStandIn
import stub.steam.SteamStandIn.Login
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The deploy and bind screens against the Steam stand-in, up to the upload the API server receives.
 * (Navigation on to /assistant/deploy_success needs the route tables, which come with integration.)
 */
@RunWith(RobolectricTestRunner::class)
class DeployAssistantTest {
    private lateinit var steam: SteamStandIn

    @Before
    fun setUp() {
        steam = SteamStandIn.shared().apply { reset() }
        received.clear()
        BaseApplication.app = RuntimeEnvironment.getApplication()
        // ARouter's start as the app's Application does it (there it is done already and init does
        // nothing): arouter-api's own tables registered, and a versionName for init's dex scan
        shadowOf(BaseApplication.app.packageManager).getInternalMutablePackageInfo(BaseApplication.app.packageName)
            .versionName = "1.0"
        val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java)
        register.isAccessible = true
        for (table in arrayOf("Root", "Providers")) register.invoke(null, "com.alibaba.android.arouter.routes.ARouter\$\$$table\$\$arouterapi")
        ARouter.init(BaseApplication.app)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Lets the io work finish and its results reach the main thread. */
    private fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(10)
            shadowOf(getMainLooper()).idle()
        }
    }

    private fun apiBody(path: String): JsonObject {
        until(path) { received.any { it.path == path } }
        return JsonParser().parse(received.last { it.path == path }.body.clone().readUtf8()).asJsonObject
    }

    private fun String.of(body: JsonObject) = body.get(this).asString

    @Test
    fun deployAnswersWhatSteamAsksAddsTheAuthenticatorAndUploadsTheBot() {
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
        val login = steam.form(steam.last("/login/dologin"))
        assertEquals(listOf("K7PQ2"), login["captcha_text"])
        assertEquals(listOf("F4G8H"), login["emailauth"])
        // the captcha shown is the one Steam asked for, and showing it went without error
        until("captcha image") { steam.requests.any { it.path == "/public/captcha.php?gid=" + login["captchagid"]!!.single() } }
        assertEquals(0, ShadowToast.shownToastCount())
        // the server checked the signed-in Steam account first
        assertEquals(steam.steamId.toString(), "steamId".of(apiBody("/octopus/v1/bot/steam/check")))

        activity.type(R.id.et_phone, "+8613800000000")
        activity.tap(R.id.tv_add_phone)
        until("SMS step") { activity.shown(R.id.ll_sms) }
        assertEquals(listOf("+8613800000000"), steam.form(steam.last("/steamguard/phoneajax"))["arg"])

        // a wrong code shows Steam's answer and stays on the step
        activity.type(R.id.et_sms_code, "00000")
        activity.tap(R.id.tv_confirm_sms)
        until("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.shown(R.id.ll_sms))
        activity.type(R.id.et_sms_code, steam.smsCode!!)
        activity.tap(R.id.tv_confirm_sms)

        val bot = apiBody("/octopus/v1/bot/add")
        assertEquals(listOf("bot1", "pass 1", "A1B2C3"), listOf("username", "password", "apikey").map { it.of(bot) })
        // the maFile is the authenticator Steam finalized, under the device id it was added with
        val maFile = JsonHelper.Deserialize(SteamGuardAccount::class.java, "maf".of(bot))
        assertEquals(steam.form(steam.last("/ITwoFactorService/AddAuthenticator/v0001"))["device_identifier"], listOf(maFile.DeviceID))
        val finalize = steam.form(steam.last("/ITwoFactorService/FinalizeAddAuthenticator/v0001"))
        assertEquals(listOf(steam.smsCode), finalize["activation_code"])
        assertEquals(finalize["authenticator_code"],
            listOf(maFile.generateSteamGuardCodeForTime(finalize.getValue("authenticator_time").single()!!.toLong())))
        // the trade hold was read before the upload
        assertTrue(steam.requests.any { it.path == "/zh-cn/wizard/HelpWhyCantITrade" })
    }

    @Test
    fun aRefusedSteamLoginShowsTheErrorAndGoesNoFurther() {
        steam.loginReplies += Login.REFUSED
        val activity = Robolectric.buildActivity(DeployAssistantActivity::class.java).setup().get()
        activity.type(R.id.et_account, "bot1")
        activity.type(R.id.et_password, "wrong")
        activity.tap(R.id.tv_login)
        until("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.deploy_login_failed), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.shown(R.id.ll_login))
        assertFalse(activity.shown(R.id.ll_phone))
        assertTrue(received.isEmpty())
    }

    @Test
    fun bindSignsInWithTheMaFilesCodeAndUploadsThePastedMaFile() {
        val maFile = """{"shared_secret":"MTIzNDU2Nzg5MDEyMzQ1Njc4OTA=","account_name":"bot2","device_id":"android:7"}"""
        val activity = Robolectric.buildActivity(BindAssistantActivity::class.java).setup().get()
        activity.type(R.id.et_account, "bot2")
        activity.type(R.id.et_password, "pass2")
        activity.type(R.id.et_api_key, "D4E5F6")
        activity.type(R.id.et_mafile, maFile)
        activity.tap(R.id.tv_bind)

        val bot = apiBody("/octopus/v1/bot/add")
        assertEquals(listOf("bot2", "pass2", maFile, "D4E5F6"), listOf("username", "password", "maf", "apikey").map { it.of(bot) })
        val sga = JsonHelper.Deserialize(SteamGuardAccount::class.java, maFile)
        val now = TimeCorrector.getInstance().currentTimeSeconds()
        val code = steam.form(steam.last("/login/dologin"))["twofactorcode"]!!.single()
        assertTrue(code in listOf(now, now - 30).map { sga.generateSteamGuardCodeForTime(it) })
    }

    companion object {
        /** What the API server received; it answers every call with success. */
        val received = CopyOnWriteArrayList<RecordedRequest>()

        // RetrofitHelper reads zbt.api.url once per process
        init {
            MockWebServer().apply {
                dispatcher = object : Dispatcher() {
                    override fun dispatch(request: RecordedRequest): MockResponse {
                        received += request
                        return MockResponse().setBody("""{"success":true,"errorCode":0,"errorMsg":""}""")
                    }
                }
                start()
                System.setProperty("zbt.api.url", url("/").toString())
            }
        }
    }
}
