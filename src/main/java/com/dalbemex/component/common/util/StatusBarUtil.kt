/*
 * Lets a screen draw behind the status bar. setTransparentForWindow makes the bar transparent and
 * lays the content out underneath it. setPaddingTop then pushes a header view down by the bar's
 * height so its content is not covered. The height comes from the platform's status_bar_height
 * dimen, or 0 when it is absent.
 */
package com.dalbemex.component.common.util

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.WindowManager

object StatusBarUtil {

    /**
     * Lays the content under a transparent status bar.
     */
    fun setTransparentForWindow(activity: Activity) {
        activity.window.apply {
            // The translucent flag would override statusBarColor, so it is cleared before the
            // colour is set.
            clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }
    }

    /**
     * Moves the view's content below the status bar; a view of fixed height grows by as much.
     */
    fun setPaddingTop(activity: Activity, view: View) {
        val statusBarHeight = getStatusBarHeight(activity)
        view.layoutParams?.let {
            // Only a fixed positive height grows; MATCH_PARENT (-1) and WRAP_CONTENT (-2) rely on
            // the padding alone. For example, 48px with a 24px bar becomes 72px, leaving 48px for
            // the content.
            if (it.height > 0) {
                it.height += statusBarHeight
                view.layoutParams = it
            }
        }
        // Adds to the current padding, so each call shifts the content down by another bar height.
        view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight, view.paddingRight, view.paddingBottom)
    }

    private fun getStatusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }
}
