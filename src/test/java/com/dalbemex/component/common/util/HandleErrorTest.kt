/*
 * Tests the handleError transformer on single CustomResponse values. A success passes through,
 * server error codes turn into typed Errors exceptions, and only plain errors raise a toast, and
 * only when asked. Code 101 also clears the session from preferences and starts LoginActivity in a
 * new task.
 */
package com.dalbemex.component.common.util

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.error.Errors
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * The app's own start (ZbtApplication) runs before each test, and Umeng's init shows its own toast from
 * a thread of its own at an unknown moment: toasts are checked by the texts the calls here give.
 */
@RunWith(RobolectricTestRunner::class)
class HandleErrorTest {

    /**
     * Builds a String response whose success flag follows the code, so only code 0 counts as
     * success.
     */
    private fun response(code: Int, msg: String = "") = CustomResponse<String>().apply {
        success = code == 0; errorCode = code; errorMsg = msg; data = "payload"
    }

    private fun handle(response: CustomResponse<String>, showToast: Boolean = true): Pair<CustomResponse<String>?, Throwable?> {
        var value: CustomResponse<String>? = null
        var error: Throwable? = null
        // The results are read straight after subscribe, so this relies on handleError delivering
        // synchronously for Observable.just; any later delivery would leave both values null.
        Observable.just(response).compose(handleError(showToast)).subscribe({ value = it }, { error = it })
        return value to error
    }

    @Test
    fun successPassesThroughUntouched() {
        val ok = response(0, "fine")
        val (value, error) = handle(ok)
        // assertSame proves the very same object comes out, not an equal one.
        assertSame(ok, value)
        assertNull(error)
        assertFalse(ShadowToast.showedToast("fine"))
    }

    @Test
    fun serverCodesBecomeTheirErrorsAndOnlyPlainOnesAreToasted() {
        // Code 120 maps to CheckErrorException and code 1301 to SteamIdErrorException, each
        // carrying the message; neither one is toasted.
        assertEquals(Errors.CheckErrorException("check"), handle(response(120, "check")).second)
        assertEquals(Errors.SteamIdErrorException("steam id"), handle(response(1301, "steam id")).second)
        assertFalse(ShadowToast.showedToast("check") || ShadowToast.showedToast("steam id"))

        // Codes 429 and 1002 become ToastErrorException with their message and code; showToast
        // false holds the toast back.
        assertEquals(Errors.ToastErrorException("too many requests", 429), handle(response(429, "too many requests"), showToast = false).second)
        assertFalse(ShadowToast.showedToast("too many requests"))

        assertEquals(Errors.ToastErrorException("wrong password", 1002), handle(response(1002, "wrong password")).second)
        assertTrue(ShadowToast.showedToast("wrong password"))
    }

    @Test
    fun code101EndsTheSession() {
        val prefs = PrefsHelper(BaseApplication.app.getSharedPreferences("zbt_name", Context.MODE_PRIVATE))
        // The language is set as well, to show that ending the session keeps it.
        prefs.mToken = "token"; prefs.mCheck = "{}"; prefs.mCheckScore = 80; prefs.mLanguage = "US"

        handle(response(101, "login expired"))

        assertEquals("", prefs.mToken)
        assertEquals("", prefs.mCheck)
        assertEquals(0, prefs.mCheckScore)
        assertEquals("US", prefs.mLanguage)
        // and the app restarts at login in a new task (ARouter's interceptor thread, then the main thread)
        val app = RuntimeEnvironment.getApplication()
        var login: Intent? = null
        // Polls up to 100 times at 50 ms, about 5 seconds in all; continue moves on to the next
        // round while no activity has started yet.
        for (i in 1..100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            login = shadowOf(app).nextStartedActivity ?: continue
            break
        }
        assertEquals("com.dalbemex.zbt.ui.login.LoginActivity", login?.component?.className)
        // Masks only the CLEAR_TASK bit, so any other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, login!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
