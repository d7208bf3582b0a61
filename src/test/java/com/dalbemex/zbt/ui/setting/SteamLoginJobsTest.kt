/*
 * Robolectric tests of the Steam web screen, run against the shared in-process ApiServer, which is
 * reset before each test. The binding test signs in by storing a token the server issued in prefs,
 * opens account settings by route, and reaches the Steam page through bindPage, which taps the
 * Steam row, confirms the dialog and opens the activity started next. steamReturns plays Steam's
 * redirect by handing the page's WebViewClient a return URL. The test then reads the outcome from
 * the toast, the activity finishing and the account's steamId. The second test starts the screen
 * through ARouter with type 3 and feeds it page-finished events instead.
 */
package com.dalbemex.zbt.ui.setting

import android.net.Uri
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.zbt.R
import com.dalbemex.zbt.ui.login.Steps.drain
import com.dalbemex.zbt.ui.login.Steps.next
import com.dalbemex.zbt.ui.login.Steps.open
import com.dalbemex.zbt.ui.login.Steps.prefs
import com.dalbemex.zbt.ui.login.Steps.route
import com.dalbemex.zbt.ui.login.Steps.until
import com.dalbemex.zbt.ui.login.Steps.v
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stub.api.ApiServer

/** The Steam web page binding a Steam account, and the plain Steam sign-in (type 3) delivery asks for. */
@RunWith(RobolectricTestRunner::class)
class SteamLoginJobsTest {
    private val server = ApiServer.shared()

    @Before
    fun setUp() {
        server.reset()
        drain()
    }

    /** From the account settings' Steam row: the bind dialog, then the Steam page the server names. */
    private fun AccountSettingActivity.bindPage(): SteamLoginWebActivity {
        Thread.sleep(1100) // the row takes one tap a second
        v<View>(R.id.layout_steam_link).performClick()
        var dialog: View? = null
        // until polls the condition, and the also stores the fragment's view in dialog as a side
        // effect, so once until returns true the non-null assertion below cannot fail.
        assertTrue(until { supportFragmentManager.findFragmentByTag("dialog")?.view?.also { dialog = it } != null })
        dialog!!.findViewById<TextView>(R.id.right_button).performClick()
        // The type argument of open is inferred from this function's return type, so the next
        // started activity is opened as a SteamLoginWebActivity.
        return open(next())
    }

    /** Steam sending the user back to the page's return address, signed in as [steamId]. */
    private fun SteamLoginWebActivity.steamReturns(steamId: String) {
        val web = v<WebView>(R.id.steam_login_web)
        val back = Uri.parse(web.url).getQueryParameter("openid.return_to") +
            "&openid.mode=id_res&openid.claimed_id=" + Uri.encode("https://steamcommunity.com/openid/id/$steamId")
        // True means the client took over the return address instead of letting the WebView load
        // it; whether the bind succeeded is judged by the checks after this call.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(web, back))
    }

    @Test
    fun aSignedInAccountBindsItsSteamAccountButNotOneBoundElsewhere() {
        // The other account already owns the id ending 07, so the first bind attempt below must be
        // refused and the second, ending 08, accepted.
        server.createAccount("other@mail.example", "abc12345").steamId = "76561198000000007"
        val me = server.createAccount("binder@mail.example", "abc12345")
        // Done before route, so the settings screen starts with this account's token already in
        // prefs.
        prefs.mToken = server.login(me).accessToken
        val settings = route<AccountSettingActivity>("/setting/account")
        // The account id text filling in shows the settings screen has loaded the account; the
        // Steam row is tapped only after that.
        assertTrue(until { settings.v<TextView>(R.id.tv_id).text.isNotEmpty() })

        val taken = settings.bindPage()
        taken.steamReturns("76561198000000007")
        assertTrue(until { taken.isFinishing })
        assertEquals("This Steam account is bound to another account", ShadowToast.getTextOfLatestToast())
        // me is the record the server returned, and a still-null steamId shows the refused bind
        // changed nothing.
        assertEquals(null, me.steamId)

        val steam = settings.bindPage()
        // The page opened is a Steam OpenID login address.
        assertTrue(steam.v<WebView>(R.id.steam_login_web).url.contains("/openid/login?"))
        steam.steamReturns("76561198000000008")
        assertTrue(until { steam.isFinishing })
        assertEquals("76561198000000008", me.steamId)
    }

    @Test
    fun theSteamSignInDeliveryAsksForClosesOnceSteamLeavesItsLoginPage() {
        // type is passed as the string 3, not as an int extra.
        ARouter.getInstance().build("/ui/steam_login")
            .withString("url", "https://steamcommunity.com/login").withString("type", "3").navigation()
        val steam = open<SteamLoginWebActivity>(next())
        val web = steam.v<WebView>(R.id.steam_login_web)
        assertEquals("https://steamcommunity.com/login", web.url)
        // A page still under the login path keeps the screen open.
        web.webViewClient.onPageFinished(web, "https://steamcommunity.com/login/home/?goto=")
        assertFalse(steam.isFinishing)
        // A profile page off the login path finishes the screen at once, with no polling needed.
        web.webViewClient.onPageFinished(web, "https://steamcommunity.com/id/dan/")
        assertTrue(steam.isFinishing)
    }
}
