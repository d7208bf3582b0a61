/*
 * Calls the Steam helper functions getTimeForTrade, addPhoneNumber, checkSMSCode, addAuthenticator
 * and finalizeAddAuthenticator directly, with a UserLogin that setUp has already signed in. Each
 * test then inspects the requests SteamStandIn recorded. SteamStandIn is reset before that login,
 * so requests.last() and finalizeTries see only this test's traffic.
 */
package com.dalbemex.component.steamlogin.tradingassistant.net

import com.dalbemex.component.steamlogin.bot.steamauth.LoginResult
import com.dalbemex.component.steamlogin.bot.steamauth.SteamGuardAccount
import com.dalbemex.component.steamlogin.bot.steamauth.UserLogin
import com.dalbemex.component.steamlogin.bot.util.JsonHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.steam.SteamStandIn

@RunWith(RobolectricTestRunner::class)
class SteamCommonTest {
    private lateinit var steam: SteamStandIn
    private lateinit var login: UserLogin

    @Before
    fun setUp() {
        steam = SteamStandIn.shared().apply { reset() }
        login = UserLogin("bot1", "secret")
        // Every test depends on this login succeeding; if it fails, setUp stops before any Steam
        // call.
        assertEquals(LoginResult.LoginOkay, login.DoLogin())
    }

    /**
     * The form fields of each FinalizeAddAuthenticator request, in the order they were sent.
     */
    private fun finalizeTries() = steam.requests
        .filter { it.requestUrl.encodedPath() == "/ITwoFactorService/FinalizeAddAuthenticator/v0001" }
        .map { steam.form(it) }

    @Test
    fun tradeHoldDaysComeFromTheSignedInHelpPage() {
        assertEquals(2, getTimeForTrade(login))
        steam.tradeHoldDays = 7
        assertEquals(8, getTimeForTrade(login))
        // The help page must be requested with the Steam_Language=schinese cookie.
        assertTrue(steam.requests.last().getHeader("Cookie")!!.contains("Steam_Language=schinese"))
        steam.emptyTradePage = true
        // With an empty trade page the result is 15, and the Observable form emits that same value
        // as its only item.
        assertEquals(15, getTimeForTrade(login))
        getTimeForTradeOb(login).test().assertResult(15)
    }

    @Test
    fun bindingThePhoneRetriesFinalizeWithAFreshCodeWhileSteamWantsMore() {
        assertEquals("""{"success":true}""", addPhoneNumber("+8613800000000", login))
        assertEquals(listOf(login.Session.sessionID), steam.form(steam.requests.last())["sessionid"])
        assertEquals("""{"success":true}""", checkSMSCode(steam.smsCode!!, login))
        val sga = JsonHelper.Deserialize(SteamGuardAccount::class.java, addAuthenticator("android:1", login))!!
        assertEquals(listOf(login.Session.oAuthToken), steam.form(steam.requests.last())["access_token"])
        // SteamStandIn asks for two more finalize rounds, so a success takes three requests in
        // all.
        steam.finalizeWantMore = 2

        assertEquals(BindResult(true, "绑定手机号成功"), finalizeAddAuthenticator(steam.smsCode!!, sga, login))
        val tries = finalizeTries()
        assertEquals(3, tries.size)
        // every try carries one code, made for the time it names
        tries.forEach {
            val time = it.getValue("authenticator_time").single()!!.toLong()
            assertEquals(listOf(sga.generateSteamGuardCodeForTime(time)), it["authenticator_code"])
        }
    }

    @Test
    fun aWrongSmsCodeEndsFinalizeAtOnce() {
        val sga = JsonHelper.Deserialize(SteamGuardAccount::class.java, addAuthenticator("android:1", login))!!
        steam.finalizeWantMore = 2
        // A wrong activation code ends at once even though more rounds were requested, so only one
        // finalize request is sent.
        assertEquals(BindResult(false, "短信验证码错误"), finalizeAddAuthenticator("00000", sga, login))
        assertEquals(1, finalizeTries().size)
    }
}
