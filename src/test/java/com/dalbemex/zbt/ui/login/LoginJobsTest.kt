/*
 * Exercises the login screen against the shared ApiServer stub: password login, WeChat and Twitter
 * login through the UMShareAPI and TwitterAuthClient test hooks, Steam web login, trade link
 * binding, and the screen's links. setUp resets the stub and drains left-over started intents, so
 * that next() sees only this test's screens. tearDown clears the WeChat account and Twitter
 * session that some tests install. logIn fills both fields and taps the button. The reply arrives
 * later, so tests read the outcome with next() or until. session() expects the stub to hold
 * exactly one session.
 */
package com.dalbemex.zbt.ui.login

import android.net.Uri
import android.text.InputType
import android.view.View
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dalbemex.component.common.ZbtConst
import com.dalbemex.zbt.MainActivity
import com.dalbemex.zbt.R
import com.dalbemex.zbt.ui.common.IntroductionWebActivity
import com.dalbemex.zbt.ui.login.Steps.drain
import com.dalbemex.zbt.ui.login.Steps.next
import com.dalbemex.zbt.ui.login.Steps.prefs
import com.dalbemex.zbt.ui.login.Steps.route
import com.dalbemex.zbt.ui.login.Steps.until
import com.dalbemex.zbt.ui.login.Steps.v
import com.dalbemex.zbt.ui.register.RegisterActivity
import com.dalbemex.zbt.ui.setting.SteamLoginWebActivity
import com.tencent.smtt.sdk.WebView
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stub.api.ApiServer

/** Logging in (password, WeChat, Twitter, Steam web) and the login screen's links. */
@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    /**
     * One stub instance is shared by every test, which is why setUp resets it.
     */
    private val server = ApiServer.shared()

    @Before
    fun setUp() {
        server.reset()
        // Any intent left from an earlier test would otherwise be returned by the first next().
        drain()
    }

    @After
    fun tearDown() {
        // These static hooks outlive the test. Clearing them keeps the "nobody signed in" case
        // true for the WeChat and Twitter test.
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, null)
        TwitterAuthClient.setSession(null)
    }

    private fun logIn(account: String, password: String): LoginActivity = route<LoginActivity>("/ui/login").apply {
        v<EditText>(R.id.et_user_account).setText(account)
        v<EditText>(R.id.et_user_psw).setText(password)
        v<TextView>(R.id.tv_to_login).performClick()
    }

    /**
     * single() throws when there is no session or more than one, so tests that log in twice clear
     * sessions first or look the session up by token.
     */
    private fun session() = server.sessions.values.single()

    @Test
    fun passwordLoginKeepsBothTokensShowsTheIntroOnceThenGoesHome() {
        server.createAccount("player@mail.example", "abc12345")
        logIn("player@mail.example", "abc12345")
        // The first login on a fresh install goes to the intro page, not home.
        val intro = next()!!
        assertEquals(IntroductionWebActivity::class.java.name, intro.component!!.className)
        assertTrue(intro.getStringExtra("url")!!.startsWith(ZbtConst.H5_INTRO))
        assertEquals(session().accessToken, prefs.mToken)
        assertEquals(session().refreshToken, prefs.mRefreshToken)
        // mFirstEnter turns false after the first login, which is why the second login below
        // starts MainActivity.
        assertFalse(prefs.mFirstEnter)

        // Dropping the first session lets session() find only the second login's.
        server.sessions.clear()
        logIn("player@mail.example", "abc12345")
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
        assertEquals(session().accessToken, prefs.mToken)
    }

    @Test
    fun loginNeedsBothFieldsAndTheAgreementAndAWrongPasswordShowsTheServersMessage() {
        server.createAccount("player@mail.example", "abc12345")
        val login = route<LoginActivity>("/ui/login")
        val button = login.v<TextView>(R.id.tv_to_login)
        login.v<EditText>(R.id.et_user_account).setText("player@mail.example")
        // With only the account filled, the button stays disabled.
        assertFalse(button.isEnabled)
        login.v<EditText>(R.id.et_user_psw).setText("abc12346")
        assertTrue(button.isEnabled)
        // shown or hidden, the password stays text for the keyboard
        login.v<CheckBox>(R.id.cb_show_hide_psw).isChecked = true
        // Only the input class is compared, so that toggling visibility keeps the field a text
        // field whatever its variation bits are.
        assertEquals(InputType.TYPE_CLASS_TEXT, login.v<EditText>(R.id.et_user_psw).inputType and InputType.TYPE_MASK_CLASS)
        // The first tap unticks the agreement and disables the button; the second tap ticks it
        // again before logging in.
        login.v<View>(R.id.tv_agree_protocol_check).performClick()
        assertFalse(button.isEnabled)
        login.v<View>(R.id.tv_agree_protocol_check).performClick()
        button.performClick()
        // until polls because the toast comes only after the server's reply; the text is the
        // server's own message.
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "Wrong password" })
        assertEquals("", prefs.mToken)
        // A 3000 ms window in which no screen may start after the failure.
        assertEquals(null, next(3000))
    }

    @Test
    fun weChatAndTwitterFailWithNobodySignedInAndLogInWithAnAccount() {
        val login = route<LoginActivity>("/ui/login")
        // No WeChat account is set yet, so the tap fails with the failure toast and starts
        // nothing.
        login.v<TextView>(R.id.iv_login_wechat).performClick()
        assertEquals(login.getString(R.string.wechat_login_fail), ShadowToast.getTextOfLatestToast())
        login.v<TextView>(R.id.iv_login_twitter).performClick()
        assertEquals(login.getString(R.string.twitter_login_fail), ShadowToast.getTextOfLatestToast())

        // The map given to the stub share API is what the app reads for the token and openid.
        UMShareAPI.setAccount(SHARE_MEDIA.WEIXIN, mapOf("accessToken" to "wx-token", "openid" to "wx-open-1"))
        login.v<TextView>(R.id.iv_login_wechat).performClick()
        assertEquals(IntroductionWebActivity::class.java.name, next()!!.component!!.className)
        assertEquals("wx-open-1", session().account.weChatOpenId)
        assertEquals(session().accessToken, prefs.mToken)

        TwitterAuthClient.setSession(TwitterSession(TwitterAuthToken("tw-token-1", "tw-secret")))
        login.v<TextView>(R.id.iv_login_twitter).performClick()
        // This login goes straight home because the WeChat login above already cleared
        // mFirstEnter.
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
        // Two sessions exist now, so the Twitter session is found through the stored token instead
        // of session().
        assertEquals(server.sessions[prefs.mToken]!!.account.twitterToken, "tw-token-1")
    }

    @Test
    fun steamButtonOpensTheSteamPageWhoseReturnSignsIn() {
        val login = route<LoginActivity>("/ui/login")
        login.v<TextView>(R.id.iv_login_steam).performClick()
        val intent = next()!!
        // "1" marks the Steam page as a login; the trade link flow below uses "2".
        assertEquals("1", intent.getStringExtra("type"))
        val steam = Steps.open<SteamLoginWebActivity>(intent)
        val web = steam.v<WebView>(R.id.steam_login_web)
        assertEquals(intent.getStringExtra("url"), web.url)

        // Builds the address the Steam page would send the user back to: the page's own
        // openid.return_to parameter followed by the mode and claimed-id parameters. The id at the
        // end of the claimed id is the value later checked as steamId.
        val back = Uri.parse(web.url).getQueryParameter("openid.return_to") +
            "&openid.mode=id_res&openid.claimed_id=" + Uri.encode("https://steamcommunity.com/openid/id/76561198000000001")
        // true means the client takes over the return address instead of letting the web view load
        // it, and that is what signs the user in.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, back))
        assertEquals(IntroductionWebActivity::class.java.name, next()!!.component!!.className)
        assertEquals("76561198000000001", session().account.steamId)
        assertEquals(session().refreshToken, prefs.mRefreshToken)
    }

    @Test
    fun theTradeLinkPageHandsItsLinkToTheBindScreenWhichSavesIt() {
        val me = server.createAccount("trader@mail.example", "abc12345").apply { steamId = "76561198000000001" }
        // Stores a token from the stub directly, so the bind screen opens as a signed-in user
        // without the login screen.
        prefs.mToken = server.login(me).accessToken
        val bind = route<com.dalbemex.zbt.ui.setting.BindSteamTradeLinkActivity>("/setting/steam_link")
        bind.v<TextView>(R.id.tv_submit).performClick()
        val intent = next()!!
        assertEquals("2", intent.getStringExtra("type"))
        val steam = Steps.open<SteamLoginWebActivity>(intent)
        val web = steam.v<WebView>(R.id.steam_login_web)
        // Finishing the page makes the client run its script; the shadow of the underlying
        // platform WebView keeps that script's callback.
        web.webViewClient.onPageFinished(web, web.url)
        val link = "https://steamcommunity.com/tradeoffer/new/?partner=39734273&token=Ab-12cd"
        // The callback gets the link as a quoted JSON string, the form evaluateJavascript results
        // take.
        org.robolectric.Shadows.shadowOf(web.view as android.webkit.WebView).lastEvaluatedJavascriptCallback.onReceiveValue("\"$link\"")
        assertTrue(steam.isFinishing)
        assertEquals(link, bind.v<EditText>(R.id.et_steam_link).text.toString())
        // until because the link reaches the stub account through an asynchronous request.
        assertTrue(until { me.steamTradeUrl == link })
    }

    @Test
    fun linksOpenResetSignUpAgreementAndLanguage() {
        val login = route<LoginActivity>("/ui/login")
        login.v<TextView>(R.id.tv_forget_password).performClick()
        assertEquals(ResetPasswordActivity::class.java.name, next()!!.component!!.className)
        // Index 0 is the first ClickableSpan in the text; for the agreement text below, index 1 is
        // the second.
        clickSpan(login.v(R.id.tv_to_register), 0)
        assertEquals(RegisterActivity::class.java.name, next()!!.component!!.className)
        clickSpan(login.v(R.id.tv_agree_protocol), 1)
        val web = next()!!
        assertEquals(WebviewX5Activity::class.java.name, web.component!!.className)
        // The agreement URL carries the English lang parameter.
        assertEquals("http://h5.market.example/agreement/secret?lang=en_US", web.getStringExtra("url"))
        assertEquals(web.getStringExtra("url"), Steps.open<WebviewX5Activity>(web).v<WebView>(R.id.steam_login_web).url)
        login.v<TextView>(R.id.tv_change_language).performClick()
        assertEquals(LanguageChooseActivity::class.java.name, next()!!.component!!.className)
    }

    companion object {
        /**
         * getSpans over the whole text returns every ClickableSpan; an index past the last one
         * throws. onClick is called directly on the span with the view.
         */
        fun clickSpan(view: TextView, index: Int) =
            (view.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java) }[index].onClick(view)
    }
}
