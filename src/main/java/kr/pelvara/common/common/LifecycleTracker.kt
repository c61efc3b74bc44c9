/*
 * Registered as application lifecycle callbacks, it raises startedCount on each start and lowers
 * it on each stop. isForeground is true while the count is above zero.
 */
package kr.pelvara.common.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts started activities: the app is in the foreground while at least one is started.
 */
class LifecycleTracker : Application.ActivityLifecycleCallbacks {
    private var startedCount = 0

    fun isForeground(): Boolean = startedCount > 0

    /**
     * When moving from A to B, B starts before A stops, so the count goes 1, 2, 1 and never reads
     * zero in between.
     */
    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
