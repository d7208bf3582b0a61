/*
 * Walks the account settings screens against ApiServer and keeps every activity in a list of its
 * own, so that singleTask screens come forward again the way the host would bring them. settings
 * signs an account in, destroys the screens left from earlier, opens AccountSettingActivity and
 * waits for its profile. next then takes each started intent, closes finished screens, and either
 * reuses a singleTask screen already in the list or creates a new one on top. tap waits over a
 * second before each click. Each test follows one flow, reading picture and message codes back
 * from the server's log and lastCode. It ends by checking the account on the server and, for
 * binds, that settings is the only screen left and shows the new values.
 */
package com.dalbemex.zbt

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dalbemex.component.common.util.emailRegex
import com.dalbemex.component.common.util.phoneRegex
import com.dalbemex.zbt.ui.setting.AccountSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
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

    /** The screens of the task, oldest first, as the host keeps them. */
    private val task = mutableListOf<ActivityController<out Activity>>()

    /**
     * The next screen the app starts, as the host starts it, honouring the manifest's launch mode: a
     * singleTask screen already in the task comes forward with the new intent and the screens above
     * it close; any other is created on top. Screens that finished close first.
     */
    private fun next(): Activity {
        // Waits without taking the intent, then takes it.
        settle("a screen to start") { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
        // Finished screens are torn down and dropped first, so a closed screen is never reused or
        // counted.
        task.removeAll { it.get().isFinishing.also { done -> if (done) it.pause().stop().destroy() } }
        // The launch mode comes from the manifest entry of the intent's target.
        val info = app.packageManager.getActivityInfo(intent.component!!, 0)
        // Only a singleTask target is looked for in the list; for any other mode the result is -1
        // and a new screen is made.
        val at = task.indexOfFirst { info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && it.get().javaClass.name == info.name }
        // A new screen is created from the intent and goes on top of the list.
        if (at < 0) return Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity::class.java), intent).setup().also { task += it }.get()
        // Screens above the reused one are destroyed and removed; a list of settings, bind and
        // verify that reuses settings leaves only settings.
        task.subList(at + 1, task.size).apply { forEach { it.pause().stop().destroy() }; clear() }
        // The existing controller receives the intent through newIntent, so the same instance
        // comes back.
        return task[at].newIntent(intent).get()
    }

    /** Once a bind succeeds, the settings [screen] comes forward alone and shows what [shown] reads. */
    private fun backToSettings(screen: Activity, shown: () -> Boolean) {
        // The bind flow must start settings again and get the very same instance back.
        assertSame(screen, next())
        // No other screen may be left above settings.
        assertEquals(listOf(screen), task.map { it.get() })
        settle("profile reloaded") { shown() }
    }

    /** The account screen of a signed-in [a], once its profile has loaded. */
    private fun settings(a: Account): AccountSettingActivity {
        signIn(server, a)
        // Destroys the screens from any earlier call, so change can run twice in one test, each
        // time from a fresh list.
        task.onEach { it.pause().stop().destroy() }.clear()
        val screen = Robolectric.buildActivity(AccountSettingActivity::class.java).setup().also { task += it }.get()
        // Waiting for the nickname ensures the profile has loaded before the test taps anything.
        settle("profile") { screen.text(R.id.tv_nickname) == a.nickname }
        // Clears the intents started so far, so next sees only those started by the test's own
        // taps.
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
        // Peeks at the intent without taking it, so it can be handed to receiveResult later and
        // next still finds it.
        val asked = shadowOf(app).peekNextStartedActivity()
        val nick = next()
        assertEquals(a.nickname, nick.text(R.id.et_nickname))
        // spaces and special characters are filtered out as they are typed
        nick.type(R.id.et_nickname, "Ne w!_Name")
        // The space and the exclamation mark are dropped and the underscore kept.
        assertEquals("New_Name", nick.text(R.id.et_nickname))
        // a single character is not a nickname
        nick.type(R.id.et_nickname, "N")
        nick.tap(R.id.tv_submit)
        // Read right after the tap with no settle, so the one-character check must show its toast
        // without waiting on the server.
        assertEquals(nick.getString(R.string.person_nickname_incompatible), ShadowToast.getTextOfLatestToast())
        nick.type(R.id.et_nickname, "New_Name")
        nick.tap(R.id.tv_submit)
        settle("saved") { nick.isFinishing }
        assertEquals("New_Name", a.nickname)
        // Delivers a result with code 346 for the peeked intent; the new nickname must then show
        // on settings.
        shadowOf(screen).receiveResult(asked, 346, Intent())
        settle("profile again") { screen.text(R.id.tv_nickname) == "New_Name" }
    }

    @Test
    fun passwordIsChangedWithTheOldOneAndItsRules() {
        val a = server.createAccount("13800138000", "secret12", "86")
        settings(a).findViewById<View>(R.id.layout_update_psw).performClick()
        val pwd = next()
        // With a password set, the old-password field is shown.
        assertEquals(View.VISIBLE, pwd.findViewById<View>(R.id.tv_register_account).visibility)
        pwd.type(R.id.tv_register_account, "wrong123")
        pwd.type(R.id.et_psw, "short")
        pwd.tap(R.id.tv_set_new_psw_confirm)
        // A five-letter password is refused on the screen with password_input_error.
        assertEquals(pwd.getString(R.string.password_input_error), ShadowToast.getTextOfLatestToast())
        pwd.type(R.id.et_psw, "newpass99")
        pwd.tap(R.id.tv_set_new_psw_confirm)
        settle("refused") { ShadowToast.getTextOfLatestToast() == "Wrong old password" }
        // The wrong old password leaves the stored password unchanged.
        assertEquals("secret12", a.password)
        pwd.type(R.id.tv_register_account, "secret12")
        pwd.tap(R.id.tv_set_new_psw_confirm)
        settle("changed") { pwd.isFinishing }
        assertEquals("newpass99", a.password)
    }

    @Test
    fun firstPasswordIsSetWithoutAnOldOne() {
        // With a null password, the old-password field is hidden.
        val a = server.createAccount("13800138000", null, "86")
        settings(a).findViewById<View>(R.id.layout_update_psw).performClick()
        val pwd = next()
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
        // The account is made with an e-mail, so binding a phone has no old phone to verify.
        val a = server.createAccount("me@example.com", "secret12").also { it.countryCode = "86" }
        val screen = settings(a)
        screen.findViewById<View>(R.id.layout_bind_phone).performClick()
        val bind = next()
        settle("picture code") { server.log.any { it.startsWith("captcha ") } }
        bind.type(R.id.tv_bind_phone, "13900139000")
        bind.type(R.id.et_bind_code, captcha())
        bind.tap(R.id.tv_get_code)
        // Waits until the server has issued a type 4 code for the new number.
        settle("code sent") { server.lastCode("13900139000", 4) != null }
        val verify = next()
        // a wrong code is refused and cleared
        val code = server.lastCode("13900139000", 4)!!
        // The wrong code can never equal the real one: it is 000000 unless that is the real code,
        // and then 111111.
        verify.type(R.id.pt_code, if (code == "000000") "111111" else "000000")
        settle("refused") { verify.text(R.id.tv_error_tips).isNotEmpty() }
        // The refused code is cleared from the field.
        assertEquals("", verify.text(R.id.pt_code))
        // Typing the full code submits it without a tap.
        verify.type(R.id.pt_code, code)
        settle("bound") { a.mobile == "13900139000" }
        // Settings shows the number through phoneRegex, so the same formatting is applied here.
        backToSettings(screen) { screen.text(R.id.tv_phone) == "13900139000".phoneRegex() }
    }

    /** From the bind screen [view] opens: the picture code, the code of [type] to [old], then the new account and its code. */
    private fun change(a: Account, view: Int, old: String, type: Int, new: String, newType: Int) {
        val screen = settings(a)
        screen.findViewById<View>(view).performClick()
        // The bind screen first verifies the old account with the picture code; the new account is
        // typed only on the change screen.
        val bind = next()
        settle("picture code") { server.log.any { it.startsWith("captcha ") } }
        bind.type(R.id.et_bind_code, captcha())
        bind.tap(R.id.tv_get_code)
        // The code goes to old, with the given type.
        settle("code to the old account") { server.lastCode(old, type) != null }
        val verify = next()
        verify.type(R.id.pt_code, server.lastCode(old, type)!!)
        // A correct code finishes the verify screen, after which it starts the change screen.
        settle("change screen") { verify.isFinishing }
        val change = next()
        change.type(R.id.et_bind_account, new)
        change.tap(R.id.tv_get_code)
        settle("code to the new account") { server.lastCode(new, newType) != null }
        // The verify screen for the new account is reached through next, and its code is typed in.
        next().type(R.id.pt_code, server.lastCode(new, newType)!!)
        // Either the phone or the e-mail changes, depending on the flow.
        settle("bound") { a.mobile == new || a.email == new }
        // Both fields are compared with their formatted values, so a change must also leave the
        // other bound account shown.
        backToSettings(screen) { screen.text(R.id.tv_phone) == a.mobile!!.phoneRegex() && screen.text(R.id.tv_email) == a.email!!.emailRegex() }
    }

    @Test
    fun boundEmailOrPhoneIsChangedAfterVerifyingTheOldOne() {
        val a = server.createAccount("13800138000", "secret12", "86").also { it.email = "old@example.com" }
        // Both runs verify the old phone; the second starts from a fresh list, reads the account
        // as the first run left it, and must still show the e-mail the first run bound.
        change(a, R.id.layout_bind_email, "13800138000", 7, "new@example.com", 6)
        change(a, R.id.layout_bind_phone, "13800138000", 5, "13900139000", 4)
    }

    @Test
    fun steamTradeLinkIsTypedOrFetchedAndSaved() {
        val a = server.createAccount("13800138000", "secret12", "86").also { it.steamId = "76561198000000001" }
        val screen = settings(a)
        // opened once and closed: only the open screen saves what the Steam page posts
        screen.findViewById<View>(R.id.layout_steam_link).performClick()
        next().findViewById<View>(R.id.img_back).performClick()
        screen.findViewById<View>(R.id.layout_steam_link).performClick()
        val link = next()
        // The partner is the steamId minus ApiServer.STEAM64, so this link belongs to the account.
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
        // Counts the saves in the server log, so it can show that one post makes exactly one save.
        fun saves() = server.log.count { it == "POST /user/v1/update-steam-trade-url" }
        val before = saves()
        link.findViewById<View>(R.id.tv_submit).performClick()
        assertEquals("SteamLoginWebActivity", shadowOf(app).nextStartedActivity.component!!.shortClassName.substringAfterLast('.'))
        // Posts the same EventToSteamToken that the web page posts once it has read the link.
        org.greenrobot.eventbus.EventBus.getDefault().post(com.dalbemex.zbt.util.eventbean.EventToSteamToken(true, mine))
        settle("saved again") { a.steamTradeUrl == mine }
        // The wait lets a save from the closed link screen, if it made one, reach the log before
        // counting.
        Thread.sleep(500)
        // Exactly one more save proves the closed screen did not act on the event.
        assertEquals(before + 1, saves())
    }

    @Test
    fun avatarIsTakenCroppedUploadedAndSaved() {
        val a = server.createAccount("13800138000", "secret12", "86")
        val screen = settings(a)
        // the camera, then the crop app, write their picture where the app asks, as the system's would
        fun answer(bytes: ByteArray) {
            // Answers the last request as the camera or crop app would: it writes the bytes to a
            // file named by the output Uri's last segment under the images cache directory, then
            // returns RESULT_OK.
            val asked = shadowOf(screen).nextStartedActivityForResult
            val out = asked.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
            File(File(screen.cacheDir, "images"), out.lastPathSegment!!).writeBytes(bytes)
            shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, null)
        }
        screen.findViewById<View>(R.id.layout_user_avatar).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The avatar chooser is a fragment tagged avatar; its camera entry starts the first
        // capture.
        screen.supportFragmentManager.findFragmentByTag("avatar")!!.view!!.findViewById<View>(R.id.tv_camera).performClick()
        answer("the photo".toByteArray())
        // The crop gets different bytes from the photo, so the upload can be told apart.
        answer("the cropped photo".toByteArray())
        settle("uploaded and saved") { a.avatar.contains("/android/") }
        // The stored key is android/ followed by what comes after /android/ in the avatar URL.
        val key = a.avatar.substringAfter("/android/").let { "android/$it" }
        // The avatar URL joins the bucket, the endpoint and the key.
        assertEquals("https://${ApiServer.BUCKET}.${server.ossEndpoint}/$key", a.avatar)
        // The uploaded file must hold the cropped picture.
        assertEquals("the cropped photo", String(server.files[key]!!))
        settle("told") { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.setting_account_avatar_change_success) }
    }
}
