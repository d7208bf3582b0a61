/*
 * Robolectric tests of the splash screen's routing and of the ad screen it can lead to. The tests
 * write the token and a cached ad straight into the zbt_name preferences through PrefsHelper,
 * start LoadActivity, and read where it went with next(). next() pumps the main looper and returns
 * each started activity's intent in turn. Without a token the splash goes to login, with one to
 * MainActivity, and with a token and a cached ad to AdActivity. The ad tests check that tapping
 * the picture opens its page in WebviewX5Activity, that the count-down ends on MainActivity with
 * CLEAR_TASK, and that skipping goes home once.
 */
package com.dalbemex.zbt.ui.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.zbt.MainActivity
import com.dalbemex.zbt.R
import com.dalbemex.zbt.bean.AdBean
import com.dalbemex.zbt.ui.login.LoginActivity
import com.dalbemex.zbt.ui.login.WebviewX5Activity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {

    private val app = RuntimeEnvironment.getApplication()
    private val prefs = PrefsHelper(app.getSharedPreferences("zbt_name", Context.MODE_PRIVATE))

    /** The next screen the app starts, waiting for its timers and ARouter's interceptor thread. */
    private fun next(waitMs: Long = 5000): Intent? {
        val end = System.currentTimeMillis() + waitMs
        do {
            // The real sleep gives timers and other threads time to run; idle() then runs whatever
            // they posted to the main looper.
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so consecutive calls see
            // consecutive screens; with the default 5000 ms the loop makes about 100 rounds at
            // most.
            shadowOf(app).nextStartedActivity?.let { return it }
        } while (System.currentTimeMillis() < end)
        // null when no activity started before the deadline, which the skip test relies on.
        return null
    }

    private fun Intent?.screen() = this?.component?.className

    private fun splash() = Robolectric.buildActivity(LoadActivity::class.java).setup()

    private fun cacheAd() {
        prefs.mToken = "token"
        // The cached ad is the Gson JSON of a CustomResponse wrapping the AdBean.
        prefs.mAd = Gson().toJson(CustomResponse<AdBean>().apply {
            data = AdBean("ZBT", 1, "https://h5.host.example/activity/start", "http://127.0.0.1:9/ad.png")
        })
    }

    @Test
    fun theSplashSendsANewInstallToLoginAndASignedInUserHome() {
        splash()
        assertEquals(LoginActivity::class.java.name, next().screen())

        prefs.mToken = "token"
        // The same test reruns the splash after setting the token; the login intent was already
        // taken by the earlier next().
        splash()
        assertEquals(MainActivity::class.java.name, next().screen())
    }

    @Test
    fun aCachedAdShowsForItsCountDownAndATapOpensItsPage() {
        cacheAd()
        splash()
        val intent = next()!!
        assertEquals(AdActivity::class.java.name, intent.screen())
        // Building AdActivity from the splash's own intent hands it whatever extras the splash
        // attached.
        val ad = Robolectric.buildActivity(AdActivity::class.java, intent).setup().get()

        ad.findViewById<android.view.View>(R.id.iv_ad).performClick()
        val web = next()!!
        assertEquals(WebviewX5Activity::class.java.name, web.screen())
        assertEquals("https://h5.host.example/activity/start", web.getStringExtra("url"))

        // the count-down (two seconds) ends on the home screen in a new task
        val home = next()!!
        assertEquals(MainActivity::class.java.name, home.screen())
        // Masking with the flag checks only that CLEAR_TASK is set, whatever other flags the home
        // intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, home.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun skippingTheAdGoesHomeOnceAndStopsTheCountDown() {
        cacheAd()
        // Built directly with Robolectric's default intent, not from a splash start.
        val ad: Activity = Robolectric.buildActivity(AdActivity::class.java).setup().get()

        ad.findViewById<android.view.View>(R.id.tv_step).performClick()
        assertEquals(MainActivity::class.java.name, next().screen())
        // Waiting 2.5 s, longer than the two-second count-down, and seeing no further start shows
        // the skip stopped the count-down.
        assertNull(next(2500))
    }
}
