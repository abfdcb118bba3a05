/*
 * As activity lifecycle callbacks, only creation does anything: each ComponentActivity that is not
 * a BaseActivity has AppUtils.observerNetwork called with its own lifecycle. All other callbacks
 * are empty.
 */
package com.pelreno.lemuroid.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.utils.AppUtils

/**
 * Gives every screen the no-internet dialog. BaseActivity builds its own, so its screens are
 * skipped here and never get two.
 */
class NoInternetDialogCallbacks : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Plain Activity subclasses are skipped because they have no Lifecycle to pass.
        if (activity is ComponentActivity && activity !is BaseActivity<*, *>) {
            AppUtils.observerNetwork(activity, activity.lifecycle)
        }
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
