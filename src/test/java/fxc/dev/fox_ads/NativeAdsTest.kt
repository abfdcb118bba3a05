/*
 * Tests the native ad caches against StandInAdNetwork. Its answer hook, set before each test, adds
 * each requested unit id to requests, and fails the request with failWith's code when that is set.
 * AdsManager keeps one preloaded ad for each string resource. NativeAdUtils and ListNativeAdUtils
 * publish their ads on nativeAdsFlow. SingleNativePreloadAdUtils hands out tagged Native2FAd ads
 * and keeps counts for each tag. Loads complete on the main looper, so each step is followed by
 * idle, whose seconds argument also runs any retries that come due.
 */
package fxc.dev.fox_ads

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.StandInAdNetwork
import com.pelreno.lemuroid.R
import fxc.dev.common.FoxInitializer
import fxc.dev.common.premium.IPremiumManager
import fxc.dev.fox_ads.nativeAd.ListNativeAdUtils
import fxc.dev.fox_ads.nativeAd.NativeAdUtils
import fxc.dev.fox_ads.nativeAd.SingleNativePreloadAdUtils
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FAd
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FType
import fxc.dev.fox_ads.nativeAd.native2FAd.NativeAdStatus
import fxc.dev.fox_ads.ump.GoogleMobileAdsConsentManager
import fxc.dev.fox_tracking.ITrackingManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NativeAdsTest {
    private val context: Application = ApplicationProvider.getApplicationContext()
    /**
     * Lists the unit ids in the order they were requested, across every utility in a test.
     */
    private val requests = mutableListOf<String>()

    /** Error code the stand-in network fails the next requests with; null fills them. */
    private var failWith: Int? = null

    /**
     * Reports neither a subscription nor ad-free access, so the utilities treat the user as having
     * no premium.
     */
    private val premium = object : IPremiumManager {
        override val adFreeStateFlow = MutableStateFlow(false)
        override val subscribedStateFlow = MutableStateFlow(false)
        override fun isSubscribed() = false
        override fun isAdFree() = false
        override fun updateUnlockByCodeState(unlocked: Boolean) {}
    }

    @Before
    fun setUp() {
        FoxInitializer().create(context)
        StandInAdNetwork.answer = { unit ->
            requests += unit
            failWith?.let { LoadAdError(it, "test failure", "test") }
        }
    }

    @After
    fun tearDown() {
        // Resets the hook so later tests neither record requests into this instance's list nor
        // fail their loads.
        StandInAdNetwork.answer = { null }
    }

    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    @Test
    fun nativeAdIsCachedPerStringIdAndRefreshDestroysTheOldOneOnlyWhenTheNewOneArrives() {
        val ads = AdsManager()
        val id = R.string.fox_ads_welcome_back
        ads.preloadNativeAd(id)
        idle()
        val first = ads.getPreloadNativeAdById(id)!!
        // With an ad already cached for this id, a second preload sends no request, so requests
        // still holds a single entry.
        ads.preloadNativeAd(id)
        idle()
        assertEquals(listOf(context.getString(id)), requests)

        failWith = AdRequest.ERROR_CODE_NO_FILL
        var failed = false
        // The refresh fails with NO_FILL, so the cached ad is kept and stays alive.
        ads.refreshNativeAd(id, onAdFailedToLoad = { failed = true })
        idle()
        assertTrue(failed)
        assertSame(first, ads.getPreloadNativeAdById(id))
        assertFalse(first.isDestroyed)

        failWith = null
        ads.refreshNativeAd(id)
        // The refresh has not finished before idle, so the old ad is still alive.
        assertFalse(first.isDestroyed)
        idle()
        // The old ad is destroyed only once its replacement has arrived and taken its place.
        assertTrue(first.isDestroyed)
        assertNotSame(first, ads.getPreloadNativeAdById(id))
    }

    @Test
    fun publishedAdListsHoldTheLoadedAdsAndDestroyTheEvictedOne() {
        val consent = GoogleMobileAdsConsentManager(context)
        val single = NativeAdUtils(context, premium, object : ITrackingManager() {}, consent)
        single.loadAd(R.string.fox_ads_welcome_back, false)
        idle()
        // After one load, the flow holds exactly the ad stored for that id.
        assertEquals(listOf(single.getAdById(R.string.fox_ads_welcome_back)), runBlocking { single.nativeAdsFlow.first() })

        // A list of one keeps two ads: the third to arrive evicts the first.
        val list = ListNativeAdUtils("u-list", 1, context, premium, object : ITrackingManager() {}, consent)
        list.loadAds()
        idle()
        // single() also checks that the first load published exactly one ad.
        val first = runBlocking { list.nativeAdsFlow.first() }.single()
        repeat(2) { list.loadAds(); idle() }
        assertFalse(first in runBlocking { list.nativeAdsFlow.first() })
        // The evicted ad is destroyed as well as being dropped from the flow.
        assertTrue(first.isDestroyed)
    }

    @Test
    fun preloadHandsEachAdOutOnceCountsPerTagAndReloadsOnlyAutoReloadAds() {
        val utils = SingleNativePreloadAdUtils(
            premium, object : ITrackingManager() {}, GoogleMobileAdsConsentManager(context), context,
        )
        val once = Native2FAd(adName = "once", type = Native2FType.NATIVE_2F, adUnitId = "u-once", autoReloadWhenLoadFailed = false)
        val auto = Native2FAd(adName = "auto", type = Native2FType.NATIVE_MF, adUnitId = "u-auto", autoReloadWhenLoadFailed = true)
        val late = Native2FAd(adName = "late", type = Native2FType.NATIVE_MF, adUnitId = "u-late", autoReloadWhenLoadFailed = true)
        // Sends the requests for u-once and u-auto, which fill because failWith is null.
        utils.loadAd(once)
        utils.loadAd(auto)
        idle()

        // Handed out once; only the auto-reload tag gets a replacement, after the retry delay.
        assertNotNull(utils.getNative2FAd("once"))
        // Handing the ad out leaves its tag empty, so the next get returns null.
        assertFalse(utils.isAdAvailable("once"))
        assertNull(utils.getNative2FAd("once"))
        assertNotNull(utils.getNative2FAd("auto"))
        assertFalse(utils.isAdAvailable("auto"))
        idle(3)
        assertFalse(utils.isAdAvailable("once"))
        assertTrue(utils.isAdAvailable("auto"))
        // The third request is the refill of auto after it was handed out. No request was made to
        // refill once.
        assertEquals(listOf("u-once", "u-auto", "u-auto"), requests)

        // A network failure is not retried until the network is back, also for a tag never loaded.
        failWith = AdRequest.ERROR_CODE_NETWORK_ERROR
        // This load fails with a network error, and so does the refill of auto that the get below
        // triggers: those are requests 4 and 5.
        utils.loadAd(late)
        utils.getNative2FAd("auto")
        idle(3)
        idle(30)
        // After 33 more seconds there are still 5 requests, so neither network failure was
        // retried.
        assertEquals(5, requests.size)
        failWith = null
        utils.retryOnNetworkAvailable()
        idle(3)
        // The retry asks again for auto and late, which are requests 6 and 7, and both fill.
        assertEquals(listOf("u-once", "u-auto", "u-auto", "u-late", "u-auto", "u-auto", "u-late"), requests)
        assertTrue(utils.isAdAvailable("auto") && utils.isAdAvailable("late"))

        // Any other failure is retried after the delay, but only for an auto-reload ad.
        failWith = AdRequest.ERROR_CODE_INVALID_REQUEST
        utils.loadAd(once)
        utils.getNative2FAd("auto")
        idle(7)
        // Within 7 seconds, once fails and is not requested again, while auto fails and is
        // requested twice in all.
        assertEquals(listOf("u-once", "u-auto", "u-auto"), requests.drop(7))

        // Worked through the log: auto loaded on requests 2, 3 and 6, failed on requests 5, 9 and
        // 10, and was handed out three times.
        assertEquals(
            mapOf(
                "once" to NativeAdStatus(loaded = 1, failed = 1, showed = 1),
                "auto" to NativeAdStatus(loaded = 3, failed = 3, showed = 3),
                "late" to NativeAdStatus(loaded = 1, failed = 1),
            ),
            utils.getAllAdLoadStatus(),
        )
    }
}
