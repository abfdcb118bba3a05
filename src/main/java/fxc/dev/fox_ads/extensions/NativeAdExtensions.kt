package fxc.dev.fox_ads.extensions

import com.google.android.gms.ads.nativead.NativeAd
import fxc.dev.fox_tracking.ITrackingManager
import fxc.dev.fox_tracking.entity.AdRevenueTracking

/**
 * Logs the revenue of each paid event of this ad through the tracking manager (values come in
 * micros).
 */
fun NativeAd.trackAdRevenueOnPaid(trackingManager: ITrackingManager) {
    setOnPaidEventListener { adValue ->
        trackingManager.logAdRevenueEvent(
            AdRevenueTracking(
                network = "AdMob",
                revenue = adValue.valueMicros / 1_000_000.0,
                currencyCode = adValue.currencyCode,
            )
        )
    }
}
