/*
 * Checks that the shared CookieContainer keeps cookies per domain. Session cookies set for the
 * community domain, and a sessionid set by a reply from another host name, must each go only to
 * their own host.
 */
package com.dalbemex.component.steamlogin.bot.http

import com.dalbemex.component.steamlogin.bot.steamauth.APIEndpoints
import com.dalbemex.component.steamlogin.bot.steamauth.SessionData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stub.steam.SteamStandIn

@RunWith(RobolectricTestRunner::class)
class CookieContainerTest {

    @Test
    fun cookiesAreKeptAndSentBackOnlyToTheirOwnDomain() {
        val steam = SteamStandIn.shared().apply { reset() }
        // one machine under two host names: "127.0.0.1" is the community domain, "localhost" another one
        val other = steam.url.replace("127.0.0.1", "localhost")
        val http = HttpUtils()
        val session = SessionData().apply { steamID = 7; steamLogin = "7%7C%7Ctok"; steamLoginSecure = "s"; sessionID = "sid1" }
        // Puts steamLogin and sessionid=sid1 into the container for the community domain.
        session.addCookies(CookieContainer.getInstance(), "schinese", APIEndpoints.COMMUNITY_DOMAIN)

        // After this first request, a sessionid cookie for localhost is in the container, and it
        // is read back on the next line.
        http.Get("$other/actions/GetNotificationCounts", true, "")
        val local = CookieContainer.getInstance().cookies.single { it.domain() == "localhost" && it.name() == "sessionid" }
        http.Get("$other/actions/GetNotificationCounts", true, "")
        val toOther = steam.requests.last().getHeader("Cookie")!!
        http.Get(steam.url + "/actions/GetNotificationCounts", true, "")
        val toCommunity = steam.requests.last().getHeader("Cookie")!!

        // Only that cookie goes to the other host, and none of the community cookies.
        assertEquals("sessionid=${local.value()}", toOther)
        assertTrue(toCommunity, toCommunity.contains("steamLogin=7%7C%7Ctok"))
        assertTrue(toCommunity, toCommunity.contains("sessionid=sid1"))
        // The localhost sessionid value must not reach the community host either.
        assertFalse(toCommunity, toCommunity.contains(local.value()))
    }
}
