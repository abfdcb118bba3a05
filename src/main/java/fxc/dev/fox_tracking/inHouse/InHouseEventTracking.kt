/*
 * Builds a flat JSON object for each event kind, adds the application id and posts it to a single
 * URL. Callers return at once, and the network work runs on a scope owned by this object.
 */
package fxc.dev.fox_tracking.inHouse

import android.os.Bundle
import fxc.dev.fox_tracking.EventKeyConstants
import fxc.dev.fox_tracking.EventTracking
import fxc.dev.fox_tracking.EventTypeConstants
import fxc.dev.fox_tracking.entity.AdRevenueTracking
import fxc.dev.fox_tracking.entity.PurchaseTracking
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Posts each event as a JSON object to the in-house server at [trackingUrl], off the main thread.
 * A failed post is dropped.
 */
class InHouseEventTracking(
    private val applicationId: String,
    private val trackingUrl: String,
) : EventTracking {

    /**
     * SupervisorJob keeps one failed post from cancelling the scope for later posts; the IO
     * dispatcher takes the blocking connection.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun logCustomEvent(event: Bundle) {
        // The "in_house" key holds the event name; without it nothing is sent.
        val eventName = event.getString(EventTypeConstants.IN_HOUSE) ?: return
        // Only the name is sent; any other entries in the bundle are ignored.
        post(JSONObject().put(EventKeyConstants.EVENT_NAME, eventName))
    }

    override fun logPurchaseEvent(purchaseTracking: PurchaseTracking) {
        // Unlike the Firebase backend, this one sends the price in micros. A null product, order
        // or content type leaves its key out, since org.json's put removes a key given null.
        post(
            JSONObject()
                .put(EventKeyConstants.EVENT_NAME, "purchase")
                .put("product_id", purchaseTracking.productId)
                .put("order_id", purchaseTracking.orderId)
                .put("content_type", purchaseTracking.contentType)
                .put("price_micros", purchaseTracking.price)
                .put("currency", purchaseTracking.currencyCode)
        )
    }

    override fun logAdRevenueEvent(adRevenueTracking: AdRevenueTracking) {
        post(
            JSONObject()
                .put(EventKeyConstants.EVENT_NAME, "ad_revenue")
                .put("network", adRevenueTracking.network)
                .put("revenue", adRevenueTracking.revenue)
                .put("currency", adRevenueTracking.currencyCode)
        )
    }

    private fun post(body: JSONObject) {
        body.put("app_id", applicationId)
        scope.launch {
            runCatching {
                val connection = URL(trackingUrl).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toString().toByteArray()) }
                    // Reading the response code makes the request complete. Its value is not
                    // checked, so an error status still counts as sent.
                    connection.responseCode
                } finally {
                    // Runs even when the write throws, so the connection is released on every
                    // path.
                    connection.disconnect()
                }
            }
        }
    }
}
