package com.dalbemex.component.common

import android.app.Application

import com.dalbemex.component.common.util.ActivityMgr

open class BaseApplication : Application() {

    companion object {
        lateinit var app: Application

        // Getui client id, set by ZbtIntentService once the push service has registered
        var cid: String = ""
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        registerActivityLifecycleCallbacks(ActivityMgr)
        // Getui push (ZbtPushService / ZbtIntentService) is started here (issue 14)
    }
}
