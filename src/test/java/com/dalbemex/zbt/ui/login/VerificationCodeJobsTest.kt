/*
 * Tests the code screen's resend button inside the reset-password flow against the shared stub.
 * The button starts disabled with a "Resend in" countdown and becomes "Resend" once it ends. A tap
 * then opens a picture-code dialog, and only the right answer makes the stub send a new code. The
 * resend helper waits out the one-tap-a-second guard, taps, finds the "dialog" fragment's view and
 * types the answer or a wrong one.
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stub.api.ApiServer

/** The code screen's resend: 60 s wait, then a picture code (the dialog) before a new code is sent. */
@RunWith(RobolectricTestRunner::class)
class VerificationCodeJobsTest {
    private val server = ApiServer.shared()

    @Before
    fun setUp() {
        server.reset()
        drain()
    }

    /** Taps resend and answers the picture code dialog it opens; [right] or a wrong answer. */
    private fun VerificationCodeActivity.resend(right: Boolean) {
        Thread.sleep(1100) // the button takes one tap a second
        v<TextView>(R.id.tv_resend).performClick()
        var dialog: View? = null
        // also captures the dialog's view while the condition is polled, so dialog is set once
        // until returns true.
        assertTrue(until { supportFragmentManager.findFragmentByTag("dialog")?.view?.also { dialog = it } != null })
        // imgCodeId is the screen's current picture-code id; !! fails if the stub has no answer
        // for it.
        val answer = server.captchaAnswer(imgCodeId)!!
        // Prefixing "x" makes an answer that can never match.
        dialog!!.findViewById<EditText>(R.id.et_box).setText(if (right) answer else "x$answer")
        dialog!!.findViewById<TextView>(R.id.right_button).performClick()
    }

    @Test
    fun resendWaitsAMinuteThenSendsANewCodeOnlyForTheRightPictureCode() {
        server.createAccount("13900000005", "old12345", "86")
        val reset = route<ResetPasswordActivity>("/ui/reset_password")
        reset.v<EditText>(R.id.tv_user_account).setText("13900000005")
        reset.v<TextView>(R.id.tv_get_code).performClick()
        val verify = open<VerificationCodeActivity>(next())
        // The first code is kept so that a resend can be told apart by a changed code.
        val first = server.lastCode("13900000005", 3)
        val resend = verify.v<TextView>(R.id.tv_resend)
        assertFalse(resend.isEnabled)
        assertTrue(resend.text.startsWith("Resend in"))
        // A 70000 ms window covers the minute-long countdown.
        assertTrue(until(70000) { resend.isEnabled })
        assertEquals("Resend", resend.text.toString())

        verify.resend(right = false)
        assertTrue(until { ShadowToast.getTextOfLatestToast() == "Wrong picture code" && resend.isEnabled })
        // After a wrong picture code the stub's latest code is unchanged, so no new code was sent.
        assertEquals(first, server.lastCode("13900000005", 3))

        verify.resend(right = true)
        // A new code and a disabled button show that the send went through and the countdown
        // restarted.
        assertTrue(until { server.lastCode("13900000005", 3) != first && !resend.isEnabled })
        assertTrue(until { resend.text.startsWith("Resend in") })
        verify.v<EditText>(R.id.pt_code).setText(server.lastCode("13900000005", 3))
        // The new code moves the flow on to the new-password screen.
        assertEquals(SetNewPasswordActivity::class.java.name, next()!!.component!!.className)
    }
}
