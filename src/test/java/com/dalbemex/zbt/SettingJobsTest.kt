package com.dalbemex.zbt

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalbemex.zbt.ui.setting.AccountSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.api.Account
import stub.api.ApiServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingJobsTest {
    private val server = ApiServer.shared()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server.reset()
        prefs().mLanguage = "US"
    }

    /** The account screen of a signed-in [a], once its profile has loaded. */
    private fun settings(a: Account): AccountSettingActivity {
        signIn(server, a)
        val screen = Robolectric.buildActivity(AccountSettingActivity::class.java).setup().get()
        settle("profile") { screen.text(R.id.tv_nickname) == a.nickname }
        shadowOf(app).clearNextStartedActivities()
        return screen
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.tap(id: Int) {
        Thread.sleep(1100) // the buttons take one click a second
        findViewById<View>(id).performClick()
    }

    @Test
    fun nicknameIsFilteredCheckedAndSaved() {
        val a = server.createAccount("13800138000", "secret12", "86")
        val screen = settings(a)
        screen.findViewById<View>(R.id.layout_nickname).performClick()
        val asked = shadowOf(app).peekNextStartedActivity()
        val nick = nextScreen()
        assertEquals(a.nickname, nick.text(R.id.et_nickname))
        // spaces and special characters are filtered out as they are typed
        nick.type(R.id.et_nickname, "Ne w!_Name")
        assertEquals("New_Name", nick.text(R.id.et_nickname))
        // a single character is not a nickname
        nick.type(R.id.et_nickname, "N")
        nick.tap(R.id.tv_submit)
        assertEquals(nick.getString(R.string.person_nickname_incompatible), ShadowToast.getTextOfLatestToast())
        nick.type(R.id.et_nickname, "New_Name")
        nick.tap(R.id.tv_submit)
        settle("saved") { nick.isFinishing }
        assertEquals("New_Name", a.nickname)
        shadowOf(screen).receiveResult(asked, 346, Intent())
        settle("profile again") { screen.text(R.id.tv_nickname) == "New_Name" }
    }

    @Test
    fun passwordIsChangedWithTheOldOneAndItsRules() {
        val a = server.createAccount("13800138000", "secret12", "86")
        settings(a).findViewById<View>(R.id.layout_update_psw).performClick()
        val pwd = nextScreen()
        assertEquals(View.VISIBLE, pwd.findViewById<View>(R.id.tv_register_account).visibility)
        pwd.type(R.id.tv_register_account, "wrong123")
        pwd.type(R.id.et_psw, "short")
        pwd.tap(R.id.tv_set_new_psw_confirm)
        assertEquals(pwd.getString(R.string.password_input_error), ShadowToast.getTextOfLatestToast())
        pwd.type(R.id.et_psw, "newpass99")
        pwd.tap(R.id.tv_set_new_psw_confirm)
        settle("refused") { ShadowToast.getTextOfLatestToast() == "Wrong old password" }
        assertEquals("secret12", a.password)
        pwd.type(R.id.tv_register_account, "secret12")
        pwd.tap(R.id.tv_set_new_psw_confirm)
        settle("changed") { pwd.isFinishing }
        assertEquals("newpass99", a.password)
    }

    @Test
    fun firstPasswordIsSetWithoutAnOldOne() {
        val a = server.createAccount("13800138000", null, "86")
        settings(a).findViewById<View>(R.id.layout_update_psw).performClick()
        val pwd = nextScreen()
        assertEquals(View.GONE, pwd.findViewById<View>(R.id.tv_register_account).visibility)
        pwd.type(R.id.et_psw, "first1234")
        pwd.tap(R.id.tv_set_new_psw_confirm)
        settle("set") { pwd.isFinishing }
        assertEquals("first1234", a.password)
    }

    /** The picture code the server showed last. */
    private fun captcha() = server.log.last { it.startsWith("captcha ") }.substringAfter(" = ")

    @Test
    fun phoneIsBoundWithPictureAndSmsCodes() {
        val a = server.createAccount("me@example.com", "secret12").also { it.countryCode = "86" }
        val screen = settings(a)
        screen.findViewById<View>(R.id.layout_bind_phone).performClick()
        val bind = nextScreen()
        settle("picture code") { server.log.any { it.startsWith("captcha ") } }
        bind.type(R.id.tv_bind_phone, "13900139000")
        bind.type(R.id.et_bind_code, captcha())
        bind.tap(R.id.tv_get_code)
        settle("code sent") { server.lastCode("13900139000", 4) != null }
        val verify = nextScreen()
        // a wrong code is refused and cleared
        val code = server.lastCode("13900139000", 4)!!
        verify.type(R.id.pt_code, if (code == "000000") "111111" else "000000")
        settle("refused") { verify.text(R.id.tv_error_tips).isNotEmpty() }
        assertEquals("", verify.text(R.id.pt_code))
        verify.type(R.id.pt_code, code)
        settle("bound") { a.mobile == "13900139000" }
        assertEquals("AccountSettingActivity", nextScreen().javaClass.simpleName)
    }

    /** From the bind screen [view] opens: the picture code, the code of [type] to [old], then the new account and its code. */
    private fun change(a: Account, view: Int, old: String, type: Int, new: String, newType: Int) {
        settings(a).findViewById<View>(view).performClick()
        val bind = nextScreen()
        settle("picture code") { server.log.any { it.startsWith("captcha ") } }
        bind.type(R.id.et_bind_code, captcha())
        bind.tap(R.id.tv_get_code)
        settle("code to the old account") { server.lastCode(old, type) != null }
        val verify = nextScreen()
        verify.type(R.id.pt_code, server.lastCode(old, type)!!)
        settle("change screen") { verify.isFinishing }
        val change = nextScreen()
        change.type(R.id.et_bind_account, new)
        change.tap(R.id.tv_get_code)
        settle("code to the new account") { server.lastCode(new, newType) != null }
        nextScreen().type(R.id.pt_code, server.lastCode(new, newType)!!)
        settle("bound") { a.mobile == new || a.email == new }
        assertEquals("AccountSettingActivity", nextScreen().javaClass.simpleName)
    }

    @Test
    fun boundEmailOrPhoneIsChangedAfterVerifyingTheOldOne() {
        val a = server.createAccount("13800138000", "secret12", "86").also { it.email = "old@example.com" }
        change(a, R.id.layout_bind_email, "13800138000", 7, "new@example.com", 6)
        change(a, R.id.layout_bind_phone, "13800138000", 5, "13900139000", 4)
    }

    @Test
    fun steamTradeLinkIsTypedOrFetchedAndSaved() {
        val a = server.createAccount("13800138000", "secret12", "86").also { it.steamId = "76561198000000001" }
        settings(a).findViewById<View>(R.id.layout_steam_link).performClick()
        val link = nextScreen()
        val mine = "https://steamcommunity.com/tradeoffer/new/?partner=${a.steamId!!.toLong() - ApiServer.STEAM64}&token=AbCd12-x"
        // another account's link is refused by the server
        link.type(R.id.et_steam_link, "https://steamcommunity.com/tradeoffer/new/?partner=1&token=AbCd12-x")
        link.findViewById<View>(R.id.toolbar_right_tv).performClick()
        settle("refused") { ShadowToast.getTextOfLatestToast()?.contains("another Steam account") == true }
        link.type(R.id.et_steam_link, mine)
        link.findViewById<View>(R.id.toolbar_right_tv).performClick()
        settle("saved") { a.steamTradeUrl == mine }
        // or fetched through the Steam web page, which posts the link it read
        a.steamTradeUrl = null
        link.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("SteamLoginWebActivity", shadowOf(app).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        org.greenrobot.eventbus.EventBus.getDefault().post(com.dalbemex.zbt.util.eventbean.EventToSteamToken(true, mine))
        settle("saved again") { a.steamTradeUrl == mine }
    }

    @Test
    fun avatarIsTakenCroppedUploadedAndSaved() {
        val a = server.createAccount("13800138000", "secret12", "86")
        val screen = settings(a)
        // the camera, then the crop app, write their picture where the app asks, as the system's would
        fun answer(bytes: ByteArray) {
            val asked = shadowOf(screen).nextStartedActivityForResult
            val out = asked.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            File(File(screen.cacheDir, "images"), out.lastPathSegment!!).writeBytes(bytes)
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null)
        }
        screen.findViewById<View>(R.id.layout_user_avatar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        screen.supportFragmentManager.findFragmentByTag("avatar")!!.view!!.findViewById<View>(R.id.tv_camera).performClick()
        answer("the photo".toByteArray())
        answer("the cropped photo".toByteArray())
        settle("uploaded and saved") { a.avatar.contains("/android/") }
        val key = a.avatar.substringAfter("/android/").let { "android/$it" }
        assertEquals("https://${ApiServer.BUCKET}.${server.ossEndpoint}/$key", a.avatar)
        assertEquals("the cropped photo", String(server.files[key]!!))
        settle("told") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.setting_account_avatar_change_success) }
    }
}
