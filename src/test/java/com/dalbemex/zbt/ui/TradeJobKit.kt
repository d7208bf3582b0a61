package com.dalbemex.zbt.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.PrefsHelper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stub.api.Account
import stub.api.ApiServer

/** Shared by the task, game, delivery and quote job tests: sign-in, navigation, waiting. */
object TradeJobKit {
    /**
     * A new helper is made on each access, always over the "zbt_name" preferences.
     */
    val prefs get() = PrefsHelper(RuntimeEnvironment.getApplication().getSharedPreferences("zbt_name", Context.MODE_PRIVATE))

    /** A fresh server with one account signed in (its token in the app's prefs), Steam bound when [steamId]. */
    fun signIn(steamId: String? = "76561198000000001"): Pair<ApiServer, Account> {
        // Each call resets the shared server, so accounts from earlier calls are gone.
        val server = ApiServer.shared().apply { reset() }
        val a = server.createAccount("trader@example.com", "secret1")
        a.steamId = steamId
        // Storing the access token in prefs is what makes the app treat the account as signed in.
        prefs.mToken = server.login(a).accessToken
        return server to a
    }

    /** The next screen the app started, or null. */
    fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Navigates to [route] as the app does and creates the screen from the intent it sent. */
    fun open(route: String): ActivityController<Activity> {
        ARouter.getInstance().build(route).navigation()
        // This fails with a null pointer if the navigation started no activity.
        return start(next()!!)
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): ActivityController<Activity> =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()

    /** Runs the main looper until [done] holds (server calls come back on it), at most [ms]. */
    fun waitFor(ms: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + ms
        while (true) {
            // Idling before each check runs any server callbacks already posted to the main
            // looper.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Past the deadline, an IllegalStateException is thrown with "timed out".
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}

/** What home stores in prefs.mUrls: the server's H5 links. */
fun ApiServer.storeH5Urls() {
    // This makes a blocking request to url plus the path, so url must end with "/"; only the
    // "data" object is stored, as a JSON string.
    TradeJobKit.prefs.mUrls = com.google.gson.JsonParser.parseString(java.net.URL(url + "steward/v1/h5/urls").readText())
        .asJsonObject["data"].toString()
}
