/*
 * Registered as application lifecycle callbacks, it points AppHolder.currentActivity at each
 * activity as it starts. It clears the field when that same activity is destroyed. An activity
 * that is not a FragmentActivity sets it to null when it starts.
 */
package kr.pelvara.common.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import app.core.AppHolder

/**
 * Keeps AppHolder.currentActivity on the activity last started, until that one is destroyed.
 */
class AppActivityCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {
        AppHolder.currentActivity = activity as? FragmentActivity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The identity check stops an older activity from clearing a newer one. For example, if A
        // is destroyed after B started, currentActivity stays B.
        if (AppHolder.currentActivity === activity) AppHolder.currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
