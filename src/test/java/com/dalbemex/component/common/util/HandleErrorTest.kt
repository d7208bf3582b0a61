package com.dalbemex.component.common.util

import android.content.Context
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.error.Errors
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HandleErrorTest {

    @Before
    fun setUp() {
        BaseApplication.app = RuntimeEnvironment.getApplication()
    }

    private fun response(code: Int, msg: String = "") = CustomResponse<String>().apply {
        success = code == 0; errorCode = code; errorMsg = msg; data = "payload"
    }

    private fun handle(response: CustomResponse<String>, showToast: Boolean = true): Pair<CustomResponse<String>?, Throwable?> {
        var value: CustomResponse<String>? = null
        var error: Throwable? = null
        Observable.just(response).compose(handleError(showToast)).subscribe({ value = it }, { error = it })
        return value to error
    }

    @Test
    fun successPassesThroughUntouched() {
        val ok = response(0)
        val (value, error) = handle(ok)
        assertSame(ok, value)
        assertNull(error)
        assertNull(ShadowToast.getLatestToast())
    }

    @Test
    fun serverCodesBecomeTheirErrorsAndOnlyPlainOnesAreToasted() {
        assertEquals(Errors.CheckErrorException("check"), handle(response(120, "check")).second)
        assertEquals(Errors.SteamIdErrorException("steam id"), handle(response(1301, "steam id")).second)
        assertNull(ShadowToast.getLatestToast())

        assertEquals(Errors.ToastErrorException("too many requests", 429), handle(response(429, "too many requests"), showToast = false).second)
        assertNull(ShadowToast.getLatestToast())

        assertEquals(Errors.ToastErrorException("wrong password", 1002), handle(response(1002, "wrong password")).second)
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun code101EndsTheSession() {
        val prefs = PrefsHelper(BaseApplication.app.getSharedPreferences("zbt_name", Context.MODE_PRIVATE))
        prefs.mToken = "token"; prefs.mCheck = "{}"; prefs.mCheckScore = 80; prefs.mLanguage = "US"

        handle(response(101, "login expired"))

        assertEquals("", prefs.mToken)
        assertEquals("", prefs.mCheck)
        assertEquals(0, prefs.mCheckScore)
        assertEquals("US", prefs.mLanguage)
    }
}
