/*
 * Routes to the login screen in a new task and clears the old task's activities.
 */
package com.dalbemex.zbt

import android.content.Intent
import com.dalbemex.component.common.util.ARouteWrapper

internal object LoginRoute : (ARouteWrapper) -> Unit {
    override fun invoke(wrapper: ARouteWrapper) {
        wrapper.route = "/ui/login"
        wrapper.flag = arrayOf(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
