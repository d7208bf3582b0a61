package com.dalbemex.component.steamlogin.tradingassistant

import android.app.Activity
import android.content.Context
import android.os.Looper.getMainLooper
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.api.Account
import stub.api.ApiServer

/** Steps the job tests of the check and the trading assistant share. */
object Jobs {
    /** A new account on [server] bound to Steam [steamId], signed in as the app keeps the session. */
    fun signIn(server: ApiServer, steamId: String?): Account = server.createAccount("user${System.nanoTime() % 100000}", "abc12345").also {
        it.steamId = steamId
        it.steamTradeUrl = "https://steamcommunity.com/tradeoffer/new/?partner=1&token=abc"
        // "zbt_name" is the preferences file the app reads, so screens started later find this
        // token.
        PrefsHelper(BaseApplication.app.getSharedPreferences("zbt_name", Context.MODE_PRIVATE)).mToken = server.login(it).accessToken
    }

    /** Lets the io work finish and its results reach the main thread. */
    fun until(what: String, done: () -> Boolean) {
        // Twenty seconds, after which the assertion below fails the test with the message "waiting
        // for" plus what.
        val end = System.currentTimeMillis() + 20_000
        while (!done()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < end)
            // The sleep gives io threads time to work; idle then runs what they posted to the main
            // thread.
            Thread.sleep(10)
            shadowOf(getMainLooper()).idle()
        }
    }

    /** The screen the app started last, created as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> next(): T {
        var intent: android.content.Intent? = null
        // nextStartedActivity removes the intent it returns, so it is kept the first time it is
        // not null.
        until("next screen") { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.also { intent = it } != null }
        assertNotNull(intent!!.component)
        // The screen is built from the started intent, so its extras reach it as they would on a
        // device.
        return Robolectric.buildActivity(Class.forName(intent!!.component!!.className) as Class<Activity>, intent).setup().get() as T
    }
}
