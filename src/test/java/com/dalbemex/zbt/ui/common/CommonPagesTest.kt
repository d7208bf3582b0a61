/*
 * Opens two pages by their ARouter routes and checks what each shows. open turns the intent the
 * route started into a created activity, and texts collects every TextView's text under the page's
 * content root. Each page must hold exactly one text view, whose text is its tips string.
 */
package com.dalbemex.zbt.ui.common

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alibaba.android.arouter.launcher.ARouter
import com.dalbemex.zbt.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonPagesTest {

    /**
     * Navigation may start the activity late, so this polls every 50 ms, idling the main looper,
     * until the app has started one. It then builds and sets up that activity from the intent, and
     * fails after 5 s.
     */
    private fun open(path: String): Activity {
        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build(path).navigation()
        val end = System.currentTimeMillis() + 5000
        while (true) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let {
                @Suppress("UNCHECKED_CAST")
                return Robolectric.buildActivity(Class.forName(it.component!!.className) as Class<Activity>, it).setup().get()
            }
            check(System.currentTimeMillis() < end) { "$path started nothing" }
        }
    }

    /**
     * Goes depth-first and has no visibility or blank filter. Buttons and EditTexts also count,
     * because they are TextViews.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> listOf(view.text.toString())
        else -> emptyList()
    }

    @Test
    fun theEmptyAndNotLoadedPagesOpenByTheirRoutes() {
        val empty = open("/common/empty")
        // The one-element list means the content layout holds a single text view and nothing else
        // with text.
        assertEquals(listOf(empty.getString(R.string.empty_page_tips)), texts(empty.findViewById(android.R.id.content)))
        val notLoad = open("/common/not_load")
        assertEquals(listOf(notLoad.getString(R.string.not_load_tips)), texts(notLoad.findViewById(android.R.id.content)))
    }
}
