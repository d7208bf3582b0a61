package com.dalbemex.component.common

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.dalbemex.zbt.MainActivity
import com.igexin.sdk.PushManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stub.api.ApiServer

@RunWith(RobolectricTestRunner::class)
class PushTest {

    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // BaseApplication.cid is a shared static that sendClientId sets; clearing it stops the
        // next test from starting with an id already present.
        BaseApplication.cid = ""
    }

    /** Waits for the main looper (and ARouter's interceptor thread) until [done] holds. */
    private fun <T> waitFor(done: () -> T?): T {
        // Polls every 50 ms for up to 5 seconds and returns the first non-null value from done;
        // once the deadline passes, check throws IllegalStateException with "nothing came".
        val end = System.currentTimeMillis() + 5000
        while (true) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            done()?.let { return it }
            check(System.currentTimeMillis() < end) { "nothing came" }
        }
    }

    /** The push server sends [payload]; the user taps the notification it shows; the screen that opens. */
    private fun pushAndTap(payload: String, title: String, content: String): Intent {
        PushManager.getInstance().sendTransmitMessage("task-1", "message-1", payload.toByteArray())
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single fails unless exactly one notification was posted.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(content, notification.extras.getString(Notification.EXTRA_TEXT))
        // The notification's content intent is replayed into TransferActivity, as a tap would
        // deliver it.
        Robolectric.buildActivity(TransferActivity::class.java, shadowOf(notification.contentIntent).savedIntent).setup()
        return waitFor { shadowOf(app).nextStartedActivity }
    }

    @Test
    fun aMessageWithAWebLinkOpensTheWebPage() {
        val url = "https://h5.host.example/notice/7"
        val screen = pushAndTap("""{"webview":"$url","webviewType":1,"title":"Sale","content":"Half price today"}""",
            "Sale", "Half price today")
        // With webviewType 1 the webview value is a URL, and it reaches the web screen in the
        // "url" extra.
        assertEquals("com.dalbemex.zbt.ui.login.WebviewX5Activity", screen.component!!.className)
        assertEquals(url, screen.getStringExtra("url"))
    }

    @Test
    fun aMessageWithAnInAppRouteOpensThatScreen() {
        // With webviewType 2 the webview value is an in-app route path rather than a URL.
        val screen = pushAndTap("""{"webview":"/notification/index","webviewType":2,"title":"Order","content":"Offer sent"}""",
            "Order", "Offer sent")
        assertEquals("com.dalbemex.zbt.ui.notification.NotificationActivity", screen.component!!.className)
    }

    @Test
    fun theClientIdReachesTheServerThroughMainActivitysUpload() {
        val server = ApiServer.shared()
        server.reset()
        val account = server.createAccount("13800000042", "abc12345", "86")
        // A real login token is stored so that MainActivity's upload carries this account's
        // session.
        PrefsHelper(app.getSharedPreferences("zbt_name", Context.MODE_PRIVATE)).mToken = server.login(account).accessToken

        PushManager.getInstance().sendClientId("cid-42")
        assertEquals("cid-42", BaseApplication.cid)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        waitFor { account.clientIds.takeIf { it.isNotEmpty() } }
        assertEquals(setOf("cid-42"), account.clientIds)
    }
}
