/*
 * Sends purchase, ad revenue and custom events to the Facebook AppEventsLogger. Construction
 * registers lifecycle callbacks, so getLogger can bind each logger to the activity they hold and
 * otherwise use the application logger.
 */
package fxc.dev.fox_tracking.facebook

import android.app.Application
import android.os.Bundle
import com.facebook.appevents.AppEventsLogger
import fxc.dev.fox_tracking.EventTracking
import fxc.dev.fox_tracking.TrackingActivityLifecycleCallbacks
import fxc.dev.fox_tracking.entity.AdRevenueTracking
import fxc.dev.fox_tracking.entity.PurchaseTracking
import java.math.BigDecimal
import java.util.Currency

class FacebookEventTracking(application: Application) : EventTracking {

    private val activityLifecycleCallbacks =
        TrackingActivityLifecycleCallbacks(
        )

    init {
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    private val appLogger = AppEventsLogger.newLogger(application)

    override fun logPurchaseEvent(purchaseTracking: PurchaseTracking) {
        val param = Bundle().apply {
            putString("fb_content_id", purchaseTracking.productId);
            putString("fb_order_id", purchaseTracking.orderId)
            putString("fb_content_type", purchaseTracking.contentType)

        }
        // Price is divided by 1,000,000 before logging. Currency.getInstance throws
        // IllegalArgumentException for a code that is not a supported ISO 4217 code.
        getLogger().logPurchase(BigDecimal.valueOf(purchaseTracking.price / 1000000), Currency.getInstance(purchaseTracking.currencyCode), param)
    }

    override fun logAdRevenueEvent(adRevenueTracking: AdRevenueTracking) {
        val param = Bundle().apply {
            putString("ad_network", adRevenueTracking.network);
        }
        getLogger().logPurchase(
            BigDecimal(adRevenueTracking.revenue.toString()),
            Currency.getInstance(adRevenueTracking.currencyCode),
            param
        )
    }

    override fun logCustomEvent(event: Bundle) {
        // Only the string under the "facebook" key becomes the event name, and no other bundle
        // entries are sent.
        val eventName = event.getString("facebook")
        getLogger().logEvent(eventName)
    }

    // Prefers a logger bound to the current activity, falling back to the application logger
    private fun getLogger(): AppEventsLogger {
        // A new activity-bound logger is created on every call while an activity is held.
        return if (activityLifecycleCallbacks.currentActivity?.get() != null) {
            AppEventsLogger.newLogger(activityLifecycleCallbacks.currentActivity!!.get()!!)
        } else {
            appLogger
        }
    }
}
