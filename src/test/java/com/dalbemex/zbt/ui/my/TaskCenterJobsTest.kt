/*
 * Tests the task-center screen, opened by route after signIn: receiving pending ZBT, its H5 links,
 * and the countdown to the next exchange after the screen is recreated. The stub account me holds
 * uncollectedZbt and walletAmount, so receiving is checked on both the screen and the server. The
 * server log counts unReceiveZbtAmount requests to show which countdown reloaded.
 */
package com.dalbemex.zbt.ui.my

import android.widget.TextView
import com.dalbemex.zbt.R
import com.dalbemex.zbt.ui.TradeJobKit.next
import com.dalbemex.zbt.ui.TradeJobKit.open
import com.dalbemex.zbt.ui.TradeJobKit.prefs
import com.dalbemex.zbt.ui.TradeJobKit.signIn
import com.dalbemex.zbt.ui.TradeJobKit.waitFor
import com.dalbemex.zbt.ui.storeH5Urls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stub.api.ApiServer

@RunWith(RobolectricTestRunner::class)
class TaskCenterJobsTest {

    @Test
    fun receiveZbtChangesTheFiguresAndLinksOpenTheH5Pages() {
        val (server, me) = signIn()
        me.uncollectedZbt = 0.7
        // Stores the H5 URLs that the info link is expected to open.
        server.storeH5Urls()
        val screen = open("/person/task_center").get()
        val waiting = screen.findViewById<TextView>(R.id.tv_wait_get_zbt)
        val submit = screen.findViewById<TextView>(R.id.tv_submit)
        waitFor { submit.isEnabled }
        // Amounts show with four decimals.
        assertEquals("0.7000", waiting.text.toString())
        waitFor { screen.findViewById<TextView>(R.id.tv_time_to_exchange).text.isNotEmpty() }

        submit.performClick()
        waitFor { !submit.isEnabled }
        assertEquals("0.0000", waiting.text.toString())
        assertEquals(screen.getString(R.string.task_get_zbt_success), ShadowToast.getTextOfLatestToast())
        // Doubles are compared with a 1e-9 tolerance; the whole pending amount moves into the
        // wallet.
        assertEquals(0.7, me.walletAmount, 1e-9)
        assertEquals(0.0, me.uncollectedZbt, 1e-9)

        screen.findViewById<TextView>(R.id.tv_zbt_info).performClick()
        val web = next()!!
        assertEquals("http://h5.service.example/zbt/send?lang=en_US", web.getStringExtra("url"))
    }

    @Test
    fun aTurnedScreenRunsOnlyTheNewestCountdown() {
        val (server, me) = signIn()
        // six seconds before the next exchange
        server.advance(ApiServer.DAY - System.currentTimeMillis() % ApiServer.DAY - 6_500)
        prefs.mToken = server.login(me).accessToken
        val screen = open("/person/task_center")
        waitFor { screen.get().findViewById<TextView>(R.id.tv_time_to_exchange).text.isNotEmpty() }
        // turned, the screen gets the kept info (six seconds) and then the new one, ten seconds longer
        server.advance(-10_000)
        val turned = System.currentTimeMillis()
        screen.recreate()
        // Waits until 7.5 s after the turn, past the kept countdown's zero, which would have
        // reloaded had it still run.
        waitFor(10_000) { System.currentTimeMillis() > turned + 7_500 }
        // Two requests: one per created screen, and none from the replaced countdown.
        Thread.sleep(300)
        // the kept info's countdown was replaced, so nothing reloaded at its zero
        assertEquals(2, server.log.count { it.endsWith("unReceiveZbtAmount") })
    }

    @Test
    fun nothingToReceiveLeavesTheButtonOff() {
        signIn()
        val screen = open("/person/task_center").get()
        waitFor { screen.findViewById<TextView>(R.id.tv_time_to_exchange).text.isNotEmpty() }
        // With nothing to receive, the button stays disabled once the screen has loaded.
        assertFalse(screen.findViewById<TextView>(R.id.tv_submit).isEnabled)
        assertTrue(screen.findViewById<TextView>(R.id.tv_wait_get_zbt).text.startsWith("0.0"))
    }
}
