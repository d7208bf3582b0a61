/*
 * Tests Steam Guard codes and the login flow against the SteamStandIn, which is reset before each
 * test. Codes are compared with known HOTP values turned into Steam's characters. Login must walk
 * through captcha, email and two-factor replies in turn while keeping the session and its cookies.
 */
package com.dalbemex.component.steamlogin.bot.steamauth

import com.dalbemex.component.steamlogin.bot.http.CookieContainer
import com.dalbemex.component.steamlogin.bot.util.JsonHelper
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.steam.SteamStandIn
import stub.steam.SteamStandIn.Login

@RunWith(RobolectricTestRunner::class)
class SteamAuthTest {
    private lateinit var steam: SteamStandIn

    @Before
    fun setUp() {
        steam = SteamStandIn.shared().apply { reset() }
    }

    /** Steam's five characters for a 31-bit HOTP value: base 26, least significant first. */
    private fun steamChars(value: Long): String {
        var v = value
        // Each of the five characters comes from v mod 26 as an index into the alphabet, after
        // which v is divided by 26; for example, 27 gives "33222".
        return (1..5).joinToString("") { "23456789BCDFGHJKMNPQRTVWXY"[(v % 26).toInt()].toString().also { v /= 26 } }
    }

    @Test
    fun steamGuardCodeIsTheHotpOfTheThirtySecondStepInSteamsAlphabet() {
        // RFC 4226 appendix D: key "12345678901234567890", counter 1 -> 1094287082, counter 2 -> 137359152
        val maFile = """{"shared_secret":"MTIzNDU2Nzg5MDEyMzQ1Njc4OTA=","account_name":"bot1","device_id":"android:1"}"""
        val account = JsonHelper.Deserialize(SteamGuardAccount::class.java, maFile)!!
        assertEquals("bot1", account.AccountName)
        // Time 59 falls in 30-second step 1 and time 60 in step 2, so the boundary between the two
        // counters is checked.
        assertEquals(steamChars(1094287082), account.generateSteamGuardCodeForTime(59))
        assertEquals(steamChars(137359152), account.generateSteamGuardCodeForTime(60))
        // codes are made for Steam's clock, which QueryTime tells
        val ahead = TimeCorrector.getInstance().currentTimeSeconds() - System.currentTimeMillis() / 1000
        assertTrue("$ahead", ahead in SteamStandIn.CLOCK_AHEAD - 2..SteamStandIn.CLOCK_AHEAD + 1)
    }

    @Test
    fun loginAnswersCaptchaThenEmailThenTwoFactorAndKeepsTheSession() {
        steam.loginReplies += listOf(Login.CAPTCHA, Login.EMAIL, Login.TWO_FACTOR)
        // The password holds a plus, a space and a non-ASCII letter, so any loss in encoding shows
        // up in lastPassword.
        val login = UserLogin("bot1", "pa+ss wörd")

        assertEquals(LoginResult.NeedCaptcha, login.DoLogin())
        login.CaptchaText = "K7PQ2"
        assertEquals(LoginResult.NeedEmail, login.DoLogin())
        // The email step exposes the account's steam id.
        assertEquals(steam.steamId.toString(), login.EmailSteamID)
        login.EmailCode = "F4G8H"
        assertEquals(LoginResult.Need2FA, login.DoLogin())
        login.TwoFactorCode = "BC23D"
        assertEquals(LoginResult.LoginOkay, login.DoLogin())

        assertEquals("pa+ss wörd", steam.lastPassword)
        // Every answer given is checked in the final dologin form, together with the captcha gid
        // from the first step.
        val sent = steam.form(steam.last("/login/dologin"))
        assertEquals(listOf(login.CaptchaGID), sent["captchagid"])
        assertEquals(listOf("K7PQ2"), sent["captcha_text"])
        assertEquals(listOf("F4G8H"), sent["emailauth"])
        assertEquals(listOf("BC23D"), sent["twofactorcode"])
        assertEquals(steam.steamId, login.Session.steamID)
        assertEquals(steam.oauthToken, login.Session.oAuthToken)
        // The sessionid cookie sent must match the session's own id.
        assertTrue(steam.last("/login/dologin").getHeader("Cookie")!!.contains("sessionid=" + login.Session.sessionID))
        val kept = CookieContainer.getInstance().loadForRequest(HttpUrl.get(steam.url))
        assertTrue(kept.any { it.name() == "steamLogin" && it.value().startsWith("${steam.steamId}%7C%7C") })
    }
}
