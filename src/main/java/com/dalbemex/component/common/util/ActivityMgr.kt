package com.dalbemex.component.common.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The activities alive now, from creation to destruction; BaseApplication registers it.
 */
object ActivityMgr : Application.ActivityLifecycleCallbacks {

    /**
     * Holds each activity until onActivityDestroyed. containActivity matches by simple name only,
     * so same-named classes in different packages count alike.
     */
    private val activities = mutableListOf<Activity>()

    /**
     * Whether an activity of this simple class name is alive.
     */
    fun containActivity(simpleName: String): Boolean = activities.any { it.javaClass.simpleName == simpleName }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
