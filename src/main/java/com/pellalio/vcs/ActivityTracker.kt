package com.pellalio.vcs

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.ys7.ezm.application.EzmSDK

/**
 * Remembers when an activity of the app was last resumed or paused. The clock starts when the
 * tracker is first used, so a room that stays on screen with no activity change counts as idle
 * from then on.
 */
object ActivityTracker : Application.ActivityLifecycleCallbacks {

    @Volatile
    private var lastActiveTime: Long = System.currentTimeMillis()

    init {
        (EzmSDK.getContext()?.applicationContext as? Application)?.registerActivityLifecycleCallbacks(this)
    }

    fun getLastActiveTime(): Long = lastActiveTime

    /**
     * True once more than timeout milliseconds have passed since time.
     */
    fun isTimeout(time: Long, timeout: Long): Boolean = System.currentTimeMillis() - time > timeout

    override fun onActivityResumed(activity: Activity) {
        lastActiveTime = System.currentTimeMillis()
    }

    override fun onActivityPaused(activity: Activity) {
        lastActiveTime = System.currentTimeMillis()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
