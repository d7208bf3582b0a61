package com.dalbemex.component.common

import android.app.Activity
import android.os.Bundle

import com.alibaba.android.arouter.launcher.ARouter

/**
 * Opened from a push notification: type 1 shows the route as a web page, any other type opens it
 * as an in-app route. Then it closes itself.
 */
class TransferActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val route = intent.getStringExtra("route")
        // A missing or empty route opens nothing, and the activity still finishes.
        if (!route.isNullOrEmpty()) {
            // A missing type reads as 0, which opens an in-app route.
            if (intent.getIntExtra("type", 0) == 1) {
                ARouter.getInstance().build("/ui/web").withString("url", route).navigation(this)
            } else {
                ARouter.getInstance().build(route).navigation(this)
            }
        }
        finish()
    }
}
