/*
 * Logs a screen_view event to Firebase Analytics with the given screen name as its only parameter,
 * and keeps no state.
 */
package fxc.dev.fox_tracking.firebase

import androidx.core.os.bundleOf
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics

object FirebaseScreenTracker {
    fun trackScreen(screenName: String) {
        Firebase.analytics.logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(FirebaseAnalytics.Param.SCREEN_NAME to screenName)
        )
    }
}
