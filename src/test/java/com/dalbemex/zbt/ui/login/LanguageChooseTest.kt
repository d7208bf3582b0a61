/*
 * Checks that choosing a language on the "/ui/language" screen saves it, restarts the app at the
 * login screen with a cleared task, and makes freshly built screens speak it. choose routes to the
 * screen, builds it from the started intent, taps a row and returns the intent of the restart.
 * shown builds a new screen with no intent and reads its title and whether the Chinese mark is
 * visible. Both depend on next, which polls the main looper for the next started activity.
 */
package com.dalbemex.zbt.ui.login

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.component.common.PrefsHelper
import com.dalbemex.zbt.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageChooseTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Every 50 ms it idles the main looper and takes the next started intent. After 5000 ms, check
     * throws with "no screen started". It returns the first intent it finds and does not look at
     * its component.
     */
    private fun next(): Intent {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            check(System.currentTimeMillis() < end) { "no screen started" }
        }
    }

    /** Opens the language screen by its route, picks a language and returns the screen it restarts at. */
    private fun choose(row: Int): Intent {
        ARouter.getInstance().build("/ui/language").navigation()
        val intent = next()
        // setup drives the activity through create, start and resume, so its rows exist and can be
        // clicked.
        val screen = Robolectric.buildActivity(LanguageChooseActivity::class.java, intent).setup().get()
        screen.findViewById<View>(row).performClick()
        return next()
    }

    /** The language screen's title and which mark shows, as a new screen shows them. */
    private fun shown(): Pair<String, Boolean> {
        // With no intent, the screen can only take its language from what was saved, which is what
        // this reads.
        val screen = Robolectric.buildActivity(LanguageChooseActivity::class.java).setup().get()
        return screen.findViewById<TextView>(R.id.toolbar_title).text.toString() to
                (screen.findViewById<View>(R.id.tv_sign_cn).visibility == View.VISIBLE)
    }

    @Test
    fun theChosenLanguageIsKeptAndEveryNewScreenSpeaksIt() {
        val restart = choose(R.id.tv_choose_cn)
        assertEquals(LoginActivity::class.java.name, restart.component!!.className)
        // The restart has to carry FLAG_ACTIVITY_CLEAR_TASK, so the masked bit must be non-zero.
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Reads the same "zbt_name" preferences file the app writes, through PrefsHelper.
        val prefs = PrefsHelper(app.getSharedPreferences("zbt_name", Context.MODE_PRIVATE))
        // Pairs compare the stored code and the chosen flag in one assertion.
        assertEquals("CN" to true, prefs.mLanguage to prefs.mChooseLanguage)
        assertEquals("语言选择" to true, shown())

        // Choosing English afterwards overwrites the saved code with "US" and hides the Chinese
        // mark on a new screen.
        choose(R.id.tv_choose_en)
        assertEquals("US", prefs.mLanguage)
        assertEquals("Language" to false, shown())
    }
}
