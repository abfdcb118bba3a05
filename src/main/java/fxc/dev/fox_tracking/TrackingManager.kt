/*
 * Keeps one shared tracking manager per process. configure first hands all its arguments to the
 * ITrackingManager base, then registers the Adjust, in-house, Firebase and Facebook backends in
 * that order, each built from only the settings it needs.
 */
package fxc.dev.fox_tracking

import android.app.Application

import fxc.dev.fox_tracking.adjust.AdjustEventTracking
import fxc.dev.fox_tracking.adjust.IAdjustTokenConstants
import fxc.dev.fox_tracking.facebook.FacebookEventTracking
import fxc.dev.fox_tracking.firebase.FirebaseEventTracking
import fxc.dev.fox_tracking.firebase.IFirebaseConstants
import fxc.dev.fox_tracking.inHouse.InHouseEventTracking

class TrackingManager private constructor() : ITrackingManager() {
    companion object {
        /**
         * Volatile lets the unlocked first read in getInstance see an instance that another thread
         * has fully published.
         */
        @Volatile
        private var instance: TrackingManager? = null

        /**
         * The lock is taken only while instance is null, and the second check inside it stops two
         * racing threads from each creating a manager.
         */
        internal fun getInstance(): TrackingManager {
            return instance ?: synchronized(this) {
                instance ?: TrackingManager().also { instance = it }
            }
        }
    }

    /**
     * This starts as null, and nothing in this class reads or writes it.
     */
    var lastScreenBeforeSubscription: String? = null

    override fun configure(
        application: Application,
        applicationId: String,
        adjustTokenConstants: IAdjustTokenConstants,
        firebaseConstants: IFirebaseConstants,
        trackingUrl: String,
    ) {
        super.configure(
            application,
            applicationId,
            adjustTokenConstants,
            firebaseConstants,
            trackingUrl
        )
        // Nhúng các event tracking
        add(AdjustEventTracking(application, adjustTokenConstants))
        add(InHouseEventTracking(applicationId, trackingUrl))
        add(FirebaseEventTracking(firebaseConstants))
        add(FacebookEventTracking(application))
    }
}
