/*
 * Declares what a tracking backend must accept: custom events carried in a Bundle, purchases, and
 * ad revenue records.
 */
package fxc.dev.fox_tracking

import android.os.Bundle

import fxc.dev.fox_tracking.entity.AdRevenueTracking
import fxc.dev.fox_tracking.entity.PurchaseTracking

interface EventTracking {
    fun logCustomEvent(event: Bundle)

    fun logPurchaseEvent(purchaseTracking: PurchaseTracking)

    fun logAdRevenueEvent(adRevenueTracking: AdRevenueTracking)
}
