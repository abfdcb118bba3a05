/*
 * Checks that Fox.tracking routes custom events to Adjust, Firebase Analytics and Facebook app
 * events, whose recorded lists each test clears and then reads back. logCustomEvent sends a
 * bundle's value only to the tracker named by its key. The in-house tracker's JSON POST is checked
 * against a local HttpServer that withServer starts and stops. Showing a preloaded native ad in
 * LazyViewNativeAd reports its revenue once to each tracker and posts once to the in-house URL.
 */
package fxc.dev.fox_tracking

import android.app.Application
import android.os.Looper
import android.view.ContextThemeWrapper
import androidx.core.os.bundleOf
import com.adjust.sdk.Adjust
import com.facebook.appevents.AppEventsLogger
import com.google.firebase.Firebase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.analytics
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.utils.FirebaseConstants
import com.sun.net.httpserver.HttpServer
import fxc.dev.common.Fox
import fxc.dev.common.FoxInitializer
import fxc.dev.fox_ads.AdsManager
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import fxc.dev.fox_tracking.adjust.IAdjustTokenConstants
import fxc.dev.fox_tracking.entity.PurchaseTracking
import fxc.dev.fox_tracking.inHouse.InHouseEventTracking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.InetSocketAddress
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TrackingTest {

    /**
     * Supplies the two event tokens that the tests use.
     */
    private object Tokens : IAdjustTokenConstants {
        override val NATIVE_AD_CLICK = "clk001"
        override val NATIVE_AD_IMPRESSION = "imp001"
    }

    @Test
    fun customEventReachesEachTrackerOnlyUnderItsOwnKey() {
        val app = RuntimeEnvironment.getApplication()
        Fox.tracking.configure(app, "app.id", Tokens, FirebaseConstants, "http://localhost:1/track")
        // The lists belong to process-wide objects, so they are cleared to drop entries from
        // earlier tests.
        val adjust = Adjust.trackedEvents.apply { clear() }
        val firebase = Firebase.analytics.loggedEvents.apply { clear() }
        val facebook = AppEventsLogger.loggedEvents.apply { clear() }

        // A value under "adjust" becomes an Adjust event with that token, and the other two
        // trackers get nothing.
        Fox.tracking.logCustomEvent(bundleOf("adjust" to Tokens.NATIVE_AD_CLICK))
        assertEquals(listOf("clk001"), adjust.map { it.eventToken })
        assertTrue(firebase.isEmpty() && facebook.isEmpty())

        // A value under "firebase" is a nested bundle: "event_name" names the event and its other
        // entries become the event's parameters.
        Fox.tracking.logCustomEvent(
            bundleOf("firebase" to bundleOf("event_name" to "native_click", FirebaseConstants.AD_TYPE to "native"))
        )
        assertEquals("native_click", firebase.single().first)
        assertEquals("native", firebase.single().second!!.getString(FirebaseConstants.AD_TYPE))
        assertTrue(adjust.size == 1 && facebook.isEmpty())

        // A value under "facebook" is logged as the event name.
        Fox.tracking.logCustomEvent(bundleOf("facebook" to "fb_click"))
        assertEquals(listOf("fb_click"), facebook)
        assertTrue(adjust.size == 1 && firebase.size == 1)
    }

    /** Runs [block] with the URL of a local server that queues the method and body of each request it receives. */
    private fun withServer(block: (url: String, posts: ArrayBlockingQueue<Pair<String, String>>) -> Unit) {
        // Holds up to 10 requests, and offer drops any request beyond that.
        val received = ArrayBlockingQueue<Pair<String, String>>(10)
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/track") { exchange ->
            received.offer(exchange.requestMethod to exchange.requestBody.readBytes().decodeToString())
            // A content length of -1 sends the 204 status with no body.
            exchange.sendResponseHeaders(204, -1)
            exchange.close()
        }
        server.start()
        try {
            block("http://localhost:${server.address.port}/track", received)
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0)
        }
    }

    @Test
    fun inHouseTrackerPostsJsonToTheConfiguredUrl() = withServer { url, received ->
        InHouseEventTracking("app.id", url)
            .logPurchaseEvent(PurchaseTracking("weekly", "GPA.1", "subs", 4_990_000, "USD"))

        // The POST is sent off the test thread, so the test waits up to 10 seconds, and the !!
        // fails the test on a timeout.
        val (method, body) = received.poll(10, TimeUnit.SECONDS)!!
        assertEquals("POST", method)
        val json = JSONObject(body)
        assertEquals("app.id", json.getString("app_id"))
        assertEquals("weekly", json.getString("product_id"))
        // The price stays in micros as a long: 4,990,000 is sent as is.
        assertEquals(4_990_000L, json.getLong("price_micros"))
    }

    @Test
    fun nativeAdShownInASlotReportsItsRevenueToEachTracker() = withServer { url, received ->
        val app = RuntimeEnvironment.getApplication()
        // Initialises the library before the tracker is configured and before ads are loaded.
        FoxInitializer().create(app)
        Fox.tracking.configure(app, "app.id", Tokens, FirebaseConstants, url)
        val adjust = Adjust.trackedAdRevenues.apply { clear() }
        val firebase = Firebase.analytics.loggedEvents.apply { clear() }
        val facebook = AppEventsLogger.loggedPurchases.apply { clear() }
        val ads = AdsManager()
        // The preload finishes when the main looper is idled, so the ad is in the cache before
        // populate.
        ads.preloadNativeAd(R.string.fox_ads_welcome_back)
        shadowOf(Looper.getMainLooper()).idle()

        // The themed context lets the ad layout inflate with the app's theme.
        LazyViewNativeAd(ContextThemeWrapper(app, R.style.Theme_Lemuroid)).apply {
            setNativeAdLayout(R.layout.layout_medium_native_ad_a)
            populate(ads.getPreloadNativeAdById(R.string.fox_ads_welcome_back)!!)
        }

        // AdMob reports the ad's revenue as 0.0 USD.
        assertEquals(listOf(Triple("AdMob", 0.0, "USD")), adjust.map { Triple(it.adRevenueNetwork, it.revenue, it.currency) })
        val (name, params) = firebase.single()
        assertEquals(FirebaseAnalytics.Event.AD_IMPRESSION to "AdMob", name to params!!.getString(FirebaseConstants.AD_NETWORK))
        assertEquals("USD", facebook.single().second.currencyCode)
        val json = JSONObject(received.poll(10, TimeUnit.SECONDS)!!.second)
        assertEquals("ad_revenue" to "AdMob", json.getString("event_name") to json.getString("network"))
        // No second request arrives within a second, so the in-house URL was posted to only once.
        assertEquals(null, received.poll(1, TimeUnit.SECONDS))
    }
}
