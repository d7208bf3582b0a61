package com.dalbemex.zbt.ui.login

import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.zbt.MainActivity
import com.dalbemex.zbt.R
import com.dalbemex.zbt.ui.common.IntroductionWebActivity
import com.dalbemex.zbt.ui.login.Steps.drain
import com.dalbemex.zbt.ui.login.Steps.next
import com.dalbemex.zbt.ui.login.Steps.open
import com.dalbemex.zbt.ui.login.Steps.v
import com.tencent.smtt.sdk.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The intro page: it loads its URL and the page's js://navigateToHome prompt goes home. */
@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    @Before
    fun setUp() = drain()

    @Test
    fun theIntroPageLoadsItsUrlAndItsPromptGoesHome() {
        ARouter.getInstance().build("/ui/intro").withString("url", "http://pages.example/introduce?lang=en_US").navigation()
        val intro = open<IntroductionWebActivity>(next())
        val web = intro.v<WebView>(R.id.steam_login_web)
        assertEquals("http://pages.example/introduce?lang=en_US", web.url)
        // An unknown prompt must leave the screen open; its return value is not checked.
        web.webChromeClient.onJsPrompt(web, web.url, "js://somethingElse", "", null)
        assertFalse(intro.isFinishing)
        // true means the client handled the prompt itself.
        assertTrue(web.webChromeClient.onJsPrompt(web, web.url, "js://navigateToHome", "", null))
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
        assertTrue(intro.isFinishing)
    }
}
