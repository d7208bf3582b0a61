/*
 * Walks the forgotten-password flow against the shared stub: ResetPasswordActivity asks for a
 * code, VerificationCodeActivity takes the code, SetNewPasswordActivity sets the password, and
 * then the login screen is used. Codes are read from server.lastCode with type 3, and picture-code
 * answers from server.captchaAnswer. setUp resets the stub and drains old intents so each next()
 * belongs to this test.
 */
package com.dalbemex.zbt.ui.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalbemex.zbt.R
import com.dalbemex.zbt.ui.login.Steps.drain
import com.dalbemex.zbt.ui.login.Steps.next
import com.dalbemex.zbt.ui.login.Steps.open
import com.dalbemex.zbt.ui.login.Steps.route
import com.dalbemex.zbt.ui.login.Steps.until
import com.dalbemex.zbt.ui.login.Steps.v
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stub.api.ApiServer

/** Resetting a forgotten password: code, verification screen, new password, then logging in. */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordJobsTest {
    private val server = ApiServer.shared()

    @Before
    fun setUp() {
        server.reset()
        drain()
    }

    @Test
    fun aResetPasswordLogsInAndTheOldOneNoLonger() {
        // The account is created with country code "86", which later shows as "+86".
        server.createAccount("13900000002", "old12345", "86")
        val reset = route<ResetPasswordActivity>("/ui/reset_password")
        // The get-code button is disabled until an account is typed.
        assertFalse(reset.v<TextView>(R.id.tv_get_code).isEnabled)
        reset.v<EditText>(R.id.tv_user_account).setText("13900000002")
        reset.v<TextView>(R.id.tv_get_code).performClick()
        val verifyIntent = next()!!
        // jumpType 2 is the value the reset flow passes to the code screen.
        assertEquals(2, verifyIntent.getIntExtra("jumpType", 0))
        val verify = open<VerificationCodeActivity>(verifyIntent)
        // Typing the right code is enough to move on; no button is tapped.
        verify.v<EditText>(R.id.pt_code).setText(server.lastCode("13900000002", 3))
        val set = open<SetNewPasswordActivity>(next())
        assertEquals("+86", set.v<TextView>(R.id.tv_country_code).text.toString())
        set.v<EditText>(R.id.et_psw).setText("12345678")
        set.v<TextView>(R.id.tv_set_new_psw_confirm).performClick()
        // This password is refused on the spot: the error tip shows.
        assertEquals(View.VISIBLE, set.v<TextView>(R.id.tv_error_tips).visibility)
        set.v<EditText>(R.id.et_psw).setText("new12345")
        set.v<TextView>(R.id.tv_set_new_psw_confirm).performClick()

        val login = open<LoginActivity>(next())
        login.v<EditText>(R.id.et_user_account).setText("13900000002")
        login.v<EditText>(R.id.et_user_psw).setText("old12345")
        login.v<TextView>(R.id.tv_to_login).performClick()
        // The old password is now rejected with the server's message.
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "Wrong password" })
        login.v<EditText>(R.id.et_user_psw).setText("new12345")
        Thread.sleep(1100) // the button takes one tap a second
        login.v<TextView>(R.id.tv_to_login).performClick()
        assertTrue(next() != null)
        // The only session is the one from the successful login, for this account.
        assertEquals("13900000002", server.sessions.values.single().account.username)
    }

    @Test
    fun aSecondCodeGoesWithThePictureCodeShownWhenAskedFor() {
        server.createAccount("13900000002", "old12345", "86")
        val reset = route<ResetPasswordActivity>("/ui/reset_password")
        reset.v<EditText>(R.id.tv_user_account).setText("13900000002")
        reset.v<TextView>(R.id.tv_get_code).performClick()
        assertEquals(2, next()!!.getIntExtra("jumpType", 0))
        // a second code within minutes asks for the picture code
        reset.v<TextView>(R.id.tv_get_code).performClick()
        // imgCodeId is private, so reflection reads the id of the picture code the screen shows;
        // its answer comes from the stub.
        val shown = ResetPasswordActivity::class.java.getDeclaredField("imgCodeId").apply { isAccessible = true }
        // Waits for the code field to show and for the stub to have logged three captcha requests,
        // so that the id read next belongs to the latest picture.
        assertTrue(until { reset.v<View>(R.id.et_verification_code).isShown && server.log.count { it.startsWith("captcha") } == 3 })
        reset.v<EditText>(R.id.et_verification_code).setText(server.captchaAnswer(shown.get(reset) as String))
        // the account lookup answers after the next picture has come
        server.network = { path, r -> if (path == "user/v1/username/check") r.setBodyDelay(500, TimeUnit.MILLISECONDS) else r }
        reset.v<TextView>(R.id.tv_get_code).performClick()
        // Even with the late reply, the right picture answer still reaches the code screen.
        assertEquals(2, next()!!.getIntExtra("jumpType", 0))
    }

    @Test
    fun anUnknownAccountGetsNoCode() {
        val reset = route<ResetPasswordActivity>("/ui/reset_password")
        reset.v<EditText>(R.id.tv_user_account).setText("13900000003")
        reset.v<TextView>(R.id.tv_get_code).performClick()
        // Any toast counts; its text is not checked.
        assertTrue(until { ShadowToast.getTextOfLatestToast() != null })
        // No screen may start within 3000 ms.
        assertEquals(null, next(3000))
    }
}
