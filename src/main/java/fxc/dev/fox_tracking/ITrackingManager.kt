/*
 * Keeps an ordered list of event backends and forwards each custom, purchase and ad-revenue event
 * to all of them in that order. configure stores the token and Firebase constants and empties the
 * list, and a subclass then registers backends through add. An override must therefore call
 * super.configure before add, or the clear drops what it added.
 */
package fxc.dev.fox_tracking

import android.app.Application
import android.os.Bundle
import fxc.dev.fox_tracking.adjust.IAdjustTokenConstants
import fxc.dev.fox_tracking.entity.AdRevenueTracking
import fxc.dev.fox_tracking.entity.PurchaseTracking
import fxc.dev.fox_tracking.firebase.IFirebaseConstants

/**
 * Hands every event on to each tracking backend that the concrete manager adds in [configure].
 */
abstract class ITrackingManager {
    /**
     * Readable only after configure has run; before that, lateinit access throws.
     */
    lateinit var adjustTokenConstants: IAdjustTokenConstants
        private set
    lateinit var firebaseConstants: IFirebaseConstants
        private set

    private val trackings = mutableListOf<EventTracking>()

    open fun configure(
        application: Application,
        applicationId: String,
        adjustTokenConstants: IAdjustTokenConstants,
        firebaseConstants: IFirebaseConstants,
        trackingUrl: String,
    ) {
        this.adjustTokenConstants = adjustTokenConstants
        this.firebaseConstants = firebaseConstants
        trackings.clear()
    }

    protected fun add(tracking: EventTracking) {
        trackings.add(tracking)
    }

    fun logCustomEvent(event: Bundle) = trackings.forEach { it.logCustomEvent(event) }

    fun logPurchaseEvent(purchaseTracking: PurchaseTracking) =
        trackings.forEach { it.logPurchaseEvent(purchaseTracking) }

    fun logAdRevenueEvent(adRevenueTracking: AdRevenueTracking) =
        trackings.forEach { it.logAdRevenueEvent(adRevenueTracking) }
}
