package com.dalbemex.zbt.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.PrefsHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Small steps the login / register / reset job tests share: the app moves on by its own code. */
object Steps {
    /**
     * A new helper is built on each read, over the "zbt_name" preferences file. Tests set tokens
     * through it before they open a screen.
     */
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = PrefsHelper(app.getSharedPreferences("zbt_name", Context.MODE_PRIVATE))

    /** Lets io work come back to the main thread until [done] holds (or [ms] pass). */
    fun until(ms: Long = 20000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + ms
        while (true) {
            // Each pass runs the queued main-thread work. The sleep below gives background threads
            // real time to post more.
            shadowOf(Looper.getMainLooper()).idle()
            // done is checked at least once after an idle, so ms = 0 still checks once.
            if (done()) return true
            // Times out with false rather than throwing. Callers wrap it in assertTrue or compare
            // the result with null.
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(20)
        }
    }

    /** The next screen the app starts (null when none within [ms]). */
    fun next(ms: Long = 20000): Intent? {
        // Starts without a component are taken and skipped. On timeout, i is whatever the last
        // poll returned: null, or a start without a component.
        var i: Intent? = null
        // (the system's permission dialog, asked for by the login screen, is not one of the app's screens)
        until(ms) { shadowOf(app).nextStartedActivity.also { i = it }?.component != null }
        return i
    }

    /**
     * Builds the named class up to resumed, then idles once. A null intent or component throws.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent?): T = Robolectric.buildActivity(
        Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() } as T

    fun <T : Activity> route(path: String): T {
        ARouter.getInstance().build(path).navigation()
        return open(next())
    }

    /**
     * Drops starts left by earlier tests, so next() sees only this test's.
     */
    fun drain() { while (shadowOf(app).nextStartedActivity != null) Unit }

    fun <T : View> Activity.v(id: Int): T = findViewById(id)

}
