/*
 * Records the most recently resumed activity and drops it when that same activity pauses, so
 * currentActivity is non-null only while an activity is in the foreground.
 */
package fxc.dev.fox_tracking

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the activity in the foreground, so a backend can bind its logger to it.
 */
class TrackingActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    var currentActivity: WeakReference<Activity>? = null
        private set

    override fun onActivityResumed(activity: Activity) {
        currentActivity = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // The identity check keeps a pause of some other activity from clearing the one that
        // resumed after it.
        if (currentActivity?.get() === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
