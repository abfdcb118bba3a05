/*
 * Maps the three event kinds onto Firebase Analytics. A custom event comes from the bundle nested
 * under the "firebase" key, a purchase becomes the standard purchase event and ad revenue becomes
 * ad_impression, with custom parameter names from IFirebaseConstants. The purchase event also
 * reads the screen recorded in the TrackingManager singleton.
 */
package fxc.dev.fox_tracking.firebase

import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import fxc.dev.fox_tracking.EventKeyConstants
import fxc.dev.fox_tracking.EventTracking
import fxc.dev.fox_tracking.EventTypeConstants
import fxc.dev.fox_tracking.TrackingManager
import fxc.dev.fox_tracking.entity.AdRevenueTracking
import fxc.dev.fox_tracking.entity.PurchaseTracking

class FirebaseEventTracking(private val firebaseConstants: IFirebaseConstants) : EventTracking {

    override fun logCustomEvent(event: Bundle) {
        // The "firebase" key holds the event's parameters, its name among them under "event_name".
        val params = event.getBundle(EventTypeConstants.FIREBASE) ?: return
        val eventName = params.getString(EventKeyConstants.EVENT_NAME) ?: return
        // The copy lets the name be removed so it is not sent again as a parameter, while the
        // caller's bundle keeps it.
        Firebase.analytics.logEvent(eventName, Bundle(params).apply { remove(EventKeyConstants.EVENT_NAME) })
    }

    override fun logPurchaseEvent(purchaseTracking: PurchaseTracking) {
        // Price goes from micros to units: 4,990,000 becomes 4.99.
        Firebase.analytics.logEvent(
            FirebaseAnalytics.Event.PURCHASE,
            bundleOf(
                firebaseConstants.PRODUCT_ID to purchaseTracking.productId,
                firebaseConstants.SCREEN_SHOW_INAPP to TrackingManager.getInstance().lastScreenBeforeSubscription,
                FirebaseAnalytics.Param.VALUE to purchaseTracking.price / 1_000_000.0,
                FirebaseAnalytics.Param.CURRENCY to purchaseTracking.currencyCode,
            )
        )
    }

    override fun logAdRevenueEvent(adRevenueTracking: AdRevenueTracking) {
        // Revenue is already in currency units, so it is passed on unchanged.
        Firebase.analytics.logEvent(
            FirebaseAnalytics.Event.AD_IMPRESSION,
            bundleOf(
                firebaseConstants.AD_NETWORK to adRevenueTracking.network,
                firebaseConstants.AD_REVENUE to adRevenueTracking.revenue,
                FirebaseAnalytics.Param.CURRENCY to adRevenueTracking.currencyCode,
            )
        )
    }
}
