/*
 * Tests sign-up on RegisterActivity, whose two fragments (phone at index 0, e-mail at index 1)
 * share view ids, against the shared stub. Phone sign-up goes through the country picker, the code
 * screen and AccountRegisterActivity, and ends signed in. E-mail sign-up checks the address,
 * refuses a wrong code and requires a picture code for a second code. Codes come from
 * server.lastCode with type 2. setUp resets the stub and drains old intents.
 */
package com.dalbemex.zbt.ui.register

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.zbt.R
import com.dalbemex.zbt.ui.areacode.CountryBean
import com.dalbemex.zbt.ui.areacode.PhoneCodeActivity
import com.dalbemex.zbt.ui.common.IntroductionWebActivity
import com.dalbemex.zbt.ui.login.Steps.drain
import com.dalbemex.zbt.ui.login.Steps.next
import com.dalbemex.zbt.ui.login.Steps.open
import com.dalbemex.zbt.ui.login.Steps.prefs
import com.dalbemex.zbt.ui.login.Steps.route
import com.dalbemex.zbt.ui.login.Steps.until
import com.dalbemex.zbt.ui.login.Steps.v
import com.dalbemex.zbt.ui.login.VerificationCodeActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.api.ApiServer

/** Signing up by phone (with the country picker) or e-mail: code, verification screen, password. */
@RunWith(RobolectricTestRunner::class)
class RegisterJobsTest {
    private val server = ApiServer.shared()

    @Before
    fun setUp() {
        server.reset()
        drain()
    }

    /**
     * Picks the fragment by tab index and looks the id up in its view. single throws unless
     * exactly one fragment of that kind exists.
     */
    private fun <T : View> RegisterActivity.tab(i: Int, id: Int): T = supportFragmentManager.fragments
        .filterIsInstance<BaseRegisterFragment>().single { if (i == 0) it is PhoneRegisterFragment else it is EmailRegisterFragment }
        .view!!.findViewById(id)

    @Test
    fun aTurnedScreenDoesNotOpenTheCodeScreenAgain() {
        ARouter.getInstance().build("/ui/register").navigation()
        // The controller is kept, not only the activity, so the screen can be recreated.
        val screen = Robolectric.buildActivity(RegisterActivity::class.java, next()).setup()
        screen.get().tab<EditText>(0, R.id.tv_register_phone).setText("13800000001")
        screen.get().tab<TextView>(0, R.id.tv_get_code).performClick()
        assertEquals(VerificationCodeActivity::class.java.name, next()!!.component!!.className)
        // After recreation, no second code screen may start within 2000 ms.
        screen.recreate()
        assertEquals(null, next(2000))
    }

    @Test
    fun phoneSignUpWithAPickedCountryCodeEndsSignedIn() {
        val register = route<RegisterActivity>("/ui/register")
        // the country picker: its pick comes back to the register screen
        register.tab<TextView>(0, R.id.tv_country_code).performClick()
        // The picker is started for a result; the recorded intent is reused to hand the result
        // back.
        val pick = shadowOf(register).nextStartedActivityForResult
        val picker = open<PhoneCodeActivity>(pick.intent)
        val list = picker.v<RecyclerView>(R.id.code_list)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as BaseQuickAdapter<CountryBean, *>
        // indexOfFirst gives -1 if no row has code "86".
        val china = adapter.data.indexOfFirst { it.mCode == "86" }
        list.scrollToPosition(china)
        // The row's view holder exists only after the scroll has laid it out.
        until { list.findViewHolderForAdapterPosition(china) != null }
        list.findViewHolderForAdapterPosition(china)!!.itemView.performClick()
        assertTrue(picker.isFinishing)
        // The picker's result code and intent are delivered to the register screen by hand, since
        // the two activities were built separately.
        shadowOf(register).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Drops any intents started on the way, so the next next() is the code screen.
        drain()
        assertEquals("+86", register.tab<TextView>(0, R.id.tv_country_code).text.toString())

        register.tab<EditText>(0, R.id.tv_register_phone).setText("13800000001")
        register.tab<TextView>(0, R.id.tv_get_code).performClick()
        val verify = open<VerificationCodeActivity>(next())
        assertFalse(verify.v<TextView>(R.id.tv_resend).isEnabled)
        // Typing the right code moves on to the password screen without a tap.
        verify.v<EditText>(R.id.pt_code).setText(server.lastCode("13800000001", 2))
        val account = open<AccountRegisterActivity>(next())
        assertEquals("+86", account.v<TextView>(R.id.tv_country_code).text.toString())
        account.v<EditText>(R.id.et_psw).setText("abcdefgh")
        account.v<TextView>(R.id.tv_phone_register_confirm).performClick()
        // This password is refused on the spot with the error tip.
        assertEquals(View.VISIBLE, account.v<TextView>(R.id.tv_error_tips).visibility)
        account.v<EditText>(R.id.et_psw).setText("abc12345")
        Thread.sleep(1100) // the button takes one tap a second
        account.v<TextView>(R.id.tv_phone_register_confirm).performClick()
        assertEquals(IntroductionWebActivity::class.java.name, next()!!.component!!.className)
        // The stub keys phone accounts as "+86 " followed by the number.
        val me = server.findAccount("+86 13800000001")!!
        assertEquals("abc12345", me.password)
        assertEquals(me, server.sessions[prefs.mToken]!!.account)
        assertEquals(server.sessions[prefs.mToken]!!.refreshToken, prefs.mRefreshToken)
    }

    @Test
    fun emailSignUpChecksTheAddressAWrongCodeIsRefusedAndASecondCodeNeedsTheCaptcha() {
        val register = route<RegisterActivity>("/ui/register")
        // Page 1 is the e-mail tab; tab(1, …) reaches its fragment.
        register.findViewById<androidx.viewpager.widget.ViewPager>(R.id.register_page).currentItem = 1
        val mail = register.tab<EditText>(1, R.id.tv_register_phone)
        val send = register.tab<TextView>(1, R.id.tv_get_code)
        assertFalse(send.isEnabled)
        mail.setText("new.player@mail")
        send.performClick()
        // This address is refused on the spot with the format toast, and no screen starts.
        assertEquals(register.getString(R.string.email_format_incorrect), ShadowToast.getTextOfLatestToast())
        assertEquals(null, next(3000))

        mail.setText("new.player@mail.example")
        Thread.sleep(1100)
        send.performClick()
        val verifyIntent = next()!!
        assertEquals("register_email", verifyIntent.getStringExtra("registerType"))
        val verify = open<VerificationCodeActivity>(verifyIntent)
        val right = server.lastCode("new.player@mail.example", 2)!!
        // Picks a six-digit code that is certain to differ from the right one.
        verify.v<EditText>(R.id.pt_code).setText(if (right == "000000") "111111" else "000000")
        assertTrue(until { verify.v<TextView>(R.id.tv_error_tips).text.isNotEmpty() })
        // A wrong code clears the code box and shows the error tip.
        assertEquals("", verify.v<EditText>(R.id.pt_code).text.toString())
        assertEquals(null, next(3000))

        // a second code for the same address within minutes: the captcha row shows, its answer gets the code
        Thread.sleep(1100)
        send.performClick()
        val captcha = register.tab<EditText>(1, R.id.et_register_code)
        // Waits for the captcha row, for at least one captcha from the stub, and for the
        // fragment's imgCodeId to match the newest captcha key, so that the answer typed is for
        // the picture shown.
        assertTrue(until { captcha.visibility == View.VISIBLE && server.captchas.isNotEmpty() && register.supportFragmentManager
            .fragments.filterIsInstance<EmailRegisterFragment>().single().imgCodeId == server.captchas.keys.last() })
        // Send stays disabled until the picture code is typed.
        assertFalse(send.isEnabled)
        val fragment = register.supportFragmentManager.fragments.filterIsInstance<EmailRegisterFragment>().single()
        captcha.setText(server.captchaAnswer(fragment.imgCodeId!!))
        Thread.sleep(1100)
        send.performClick()
        assertNotNull(next())
        // The code sent after the captcha differs from the first code.
        assertTrue(server.lastCode("new.player@mail.example", 2) != right)
    }

    @Test
    fun aTooShortPhoneNumberIsRefusedHere() {
        val register = route<RegisterActivity>("/ui/register")
        register.tab<EditText>(0, R.id.tv_register_phone).setText("1380")
        register.tab<TextView>(0, R.id.tv_get_code).performClick()
        // A four-digit number is refused on the spot with the phone-format toast, and no screen
        // starts.
        assertEquals(register.getString(R.string.app_module_login_phone_account_error), ShadowToast.getTextOfLatestToast())
        assertEquals(null, next(3000))
    }
}
