package com.dalbemex.zbt.net

import android.content.Context
import com.dalbemex.component.common.BaseApplication
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.component.common.http.CustomResponse
import com.dalbemex.component.common.util.error.Errors
import com.dalbemex.component.common.util.handleError
import com.dalbemex.zbt.bean.CheckSmsCodeBodyBean
import com.dalbemex.zbt.bean.LoginBodyBean
import com.dalbemex.zbt.bean.LoginRegisterBean
import com.dalbemex.zbt.bean.PersonInfoBean
import com.dalbemex.zbt.bean.RegisterBodyBean
import com.dalbemex.zbt.bean.SmsCodeBodyBean
import com.dalbemex.zbt.util.apiService
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.api.ApiServer

/** The server's rules the jobs rest on, through the app's own Retrofit service and error handling. */
@RunWith(RobolectricTestRunner::class)
class ServerRulesTest {
    private val server = ApiServer.shared()
    private lateinit var prefs: PrefsHelper

    @Before
    fun setUp() {
        server.reset()
        BaseApplication.app = RuntimeEnvironment.getApplication()
        prefs = PrefsHelper(BaseApplication.app.getSharedPreferences("zbt_name", Context.MODE_PRIVATE))
    }

    /** The call as the view models make it, through handleError: its data, or the error it ended in. */
    private fun <T> call(o: Observable<CustomResponse<T>>): Any? {
        var result: Any? = null
        o.compose(handleError()).subscribe({ result = it.data }, { result = it })
        return result
    }

    @Test
    fun aCodeIsCheckedOnceAndThenTakenByTheRegistration() {
        val phone = "13800000000"
        call(apiService().getSmsCode(SmsCodeBodyBean("86", null, null, 2, null, phone)))
        val code = server.lastCode(phone, 2)!!

        assertEquals(null, call(apiService().checkSmsCode(CheckSmsCodeBodyBean(code, 2, phone))))
        assertEquals(Errors.ToastErrorException("This verification code has been used", 1007),
            call(apiService().checkSmsCode(CheckSmsCodeBodyBean(code, 2, phone))))
        // another code for the same phone and purpose now asks for a picture code (10)
        assertEquals(10, (call(apiService().getSmsCode(SmsCodeBodyBean("86", null, null, 2, null, phone))) as Errors.ToastErrorException).code)

        val registered = call(apiService().toRegister(RegisterBodyBean(null, "86", null, null, "abc12345", code, phone)))
        assertEquals(server.sessions.keys.single(), (registered as LoginRegisterBean).accessToken)
        assertEquals("abc12345", server.findAccount("+86 $phone")!!.password)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        server.createAccount("player@mail.example", "abc12345")

        assertEquals(Errors.ToastErrorException("Wrong password", 1003),
            call(apiService().toLogin(LoginBodyBean(null, null, null, "abc12346", "player@mail.example"))))
        assertTrue(server.sessions.isEmpty())
        val session = call(apiService().toLogin(LoginBodyBean(null, null, null, "abc12345", "player@mail.example")))
        assertEquals(server.sessions.keys.single(), (session as LoginRegisterBean).accessToken)
    }

    @Test
    fun anExpiredTokenIsRefreshedOnceAndThenTheSessionEnds() {
        val session = server.login(server.createAccount("13900000000", "abc12345", "86"))
        prefs.mToken = session.accessToken
        prefs.mRefreshToken = session.refreshToken

        server.advance(3 * 3_600_000L)
        assertEquals("13900000000", (call(apiService().getPersonInfo()) as PersonInfoBean).mobile)
        assertNotEquals(session.accessToken, prefs.mToken)

        server.advance(31 * 24 * 3_600_000L)
        assertTrue(call(apiService().getPersonInfo()) is Errors.TokenErrorException)
    }
}
