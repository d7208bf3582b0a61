package com.dalbemex.component.common

import android.app.Application

import com.dalbemex.component.common.util.ActivityMgr
import com.dalbemex.component.common.util.getui.ZbtIntentService
import com.dalbemex.component.common.util.getui.ZbtPushService
import com.igexin.sdk.PushManager

open class BaseApplication : Application() {

    companion object {
        /**
         * Set at the start of onCreate. Reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: Application

        // Getui client id, set by ZbtIntentService once the push service has registered
        var cid: String = ""
    }

    override fun onCreate() {
        super.onCreate()
        app = this
        // Registered before any activity is created, so ActivityMgr sees every one.
        registerActivityLifecycleCallbacks(ActivityMgr)
        // Getui push: its service, and ZbtIntentService to receive the client id and messages
        PushManager.getInstance().initialize(this, ZbtPushService::class.java)
        PushManager.getInstance().registerPushIntentService(this, ZbtIntentService::class.java)
    }
}
