package fxc.dev.fox_tracking.adjust

import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAdRevenue
import com.adjust.sdk.AdjustEvent
import fxc.dev.fox_tracking.EventTracking
import fxc.dev.fox_tracking.EventTypeConstants
import fxc.dev.fox_tracking.entity.AdRevenueTracking
import fxc.dev.fox_tracking.entity.PurchaseTracking

class AdjustEventTracking(
    application: Application,
    adjustTokenConstants: IAdjustTokenConstants,
) : EventTracking {

    override fun logCustomEvent(event: Bundle) {
        // The "adjust" key holds the event token; without it nothing is sent.
        val token = event.getString(EventTypeConstants.ADJUST) ?: return
        Adjust.trackEvent(AdjustEvent(token))
    }

    // Adjust records a purchase only as an event with its own token, and a purchase carries none.
    override fun logPurchaseEvent(purchaseTracking: PurchaseTracking) {}

    override fun logAdRevenueEvent(adRevenueTracking: AdRevenueTracking) {
        val adRevenue = AdjustAdRevenue("admob_sdk").apply {
            setRevenue(adRevenueTracking.revenue, adRevenueTracking.currencyCode)
            setAdRevenueNetwork(adRevenueTracking.network)
        }
        Adjust.trackAdRevenue(adRevenue)
    }
}
