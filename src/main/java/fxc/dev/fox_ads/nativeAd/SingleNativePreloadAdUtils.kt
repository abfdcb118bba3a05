/*
 * Preloads native ads by tag, hands each loaded ad out once and keeps the cache refilled. loadAd
 * requests an ad through AdLoader and, on success, stores the Native2FAd in nativeAdsMap.
 * getNative2FAd and getFirst2FAd take the loaded ad out, clear the stored one and call retryLoadAd
 * to schedule a replacement. Failures are sorted by error code: network and internal errors raise
 * hasNetworkPending for retryOnNetworkAvailable, no-fill stops, and other errors retry after a
 * delay. Each successful load, failed load and hand-out bumps a per-tag counter in adStatusByTag.
 */
package fxc.dev.fox_ads.nativeAd

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.core.os.bundleOf
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import fxc.dev.common.Fox
import fxc.dev.common.premium.IPremiumManager
import fxc.dev.fox_ads.base.BaseAdUtils
import fxc.dev.fox_ads.extensions.trackAdRevenueOnPaid
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FAd
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FType
import fxc.dev.fox_ads.nativeAd.native2FAd.NativeAdStatus
import fxc.dev.fox_ads.nativeAd.native2FAd.NativeAdStatusType
import fxc.dev.fox_ads.ump.GoogleMobileAdsConsentManager
import fxc.dev.fox_tracking.ITrackingManager
import fxc.dev.fox_tracking.tracking
import kotlin.time.Duration.Companion.seconds
import timber.log.Timber

class SingleNativePreloadAdUtils(
    private val premiumManager: IPremiumManager,
    private val trackingManager: ITrackingManager,
    private val googleMobileAdsConsentManager: GoogleMobileAdsConsentManager,
    private val context: Context,
) : BaseAdUtils(premiumManager, trackingManager) {

    /**
     * Keyed by tagName. An entry can stay here with ad set to null after its ad was handed out, so
     * having a key does not mean an ad is ready.
     */
    private val nativeAdsMap = mutableMapOf<String, Native2FAd>()
    private val adStatusByTag = mutableMapOf<String, NativeAdStatus>()
    /**
     * One counter is shared by all tags. Every retryLoadAd call decrements it, and any successful
     * load of an autoReload ad resets it to INIT_RETRY_COUNT.
     */
    private var remainingRetry = INIT_RETRY_COUNT
    /**
     * Set when a load fails with a network or internal error; only retryOnNetworkAvailable reads
     * and clears it.
     */
    private var hasNetworkPending = false

    companion object {
        private val RETRY_DELAY_MS = 3.seconds
        internal const val INIT_RETRY_COUNT = Int.MAX_VALUE
    }

    fun loadAd(
        native2FAd: Native2FAd, onLoadFailed: (() -> Unit)? = null,
        onAdLoaded: ((Native2FAd) -> Unit)? = null,
    ) {
        // Without consent nothing is requested and no status counter changes, so onLoadFailed is
        // the only signal.
        if (!googleMobileAdsConsentManager.canRequestAds) {
            Timber.d("[${native2FAd.tagName}] Consent not granted → skip load.")
            onLoadFailed?.invoke()
            return
        }
        val tagName = native2FAd.tagName

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val nativeOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        val adListener = object : AdListener() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                onLoadFailed?.invoke()
                Timber.e("[$tagName] Ad failed for ${native2FAd.adId} → ${adError.message} (errorCode: ${adError.code})")
                updateAdStatus(tagName) {
                    it.increment(NativeAdStatusType.FAILED)
                }

                // For example, NETWORK_ERROR parks the Native2FAd only if the tag has no entry
                // yet, because putIfAbsent leaves any existing entry, even a loaded one. NO_FILL
                // does nothing more, and any other code schedules retryLoadAd.
                when (adError.code) {
                    AdRequest.ERROR_CODE_NETWORK_ERROR,
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> {
                        Timber.w("[$tagName] Network error detected → stop retry, will retry when network available")
                        hasNetworkPending = true
                        nativeAdsMap.putIfAbsent(tagName, native2FAd)
                    }

                    AdRequest.ERROR_CODE_NO_FILL -> {
                        Timber.w("[$tagName] No fill error detected → stop retry")
                    }

                    else -> {
                        retryLoadAd(native2FAd)
                    }
                }
            }

            override fun onAdClicked() {
                super.onAdClicked()
                // Click and impression events build the same payload and nest it with the other
                // per-destination keys in one logCustomEvent bundle.
                val firebasePayload = bundleOf(
                    firebaseConstants.SCREEN_NAME to Fox.tracking.lastScreenBeforeSubscription,
                    firebaseConstants.AD_TYPE to "native",
                    firebaseConstants.UNIT_ID to native2FAd.adId,
                    "event_name" to ""
                )
                trackingManager.logCustomEvent(
                    bundleOf(
                        "adjust" to adjustTokenConstants.NATIVE_AD_CLICK,
                        "firebase" to firebasePayload,
                        "facebook" to ""
                    )
                )
            }

            override fun onAdImpression() {
                super.onAdImpression()
                val firebasePayload = bundleOf(
                    firebaseConstants.SCREEN_NAME to Fox.tracking.lastScreenBeforeSubscription,
                    firebaseConstants.AD_TYPE to "native",
                    firebaseConstants.UNIT_ID to native2FAd.adId,
                    "event_name" to ""
                )
                trackingManager.logCustomEvent(
                    bundleOf(
                        "adjust" to adjustTokenConstants.NATIVE_AD_IMPRESSION,
                        "firebase" to firebasePayload,
                        "facebook" to ""
                    )
                )
            }
        }

        val adLoader = AdLoader.Builder(context, native2FAd.adId)
            .forNativeAd { ad ->
                if (native2FAd.autoReload) {
                    remainingRetry = INIT_RETRY_COUNT
                }
                // The passed object is changed and stored, so a later retry that passes the same
                // object overwrites both its ad and its map slot.
                native2FAd.ad = ad
                nativeAdsMap[tagName] = native2FAd
                onAdLoaded?.invoke(native2FAd)
                ad.trackAdRevenueOnPaid(trackingManager)
                Timber.d("[$tagName] NativeAd loaded")
                updateAdStatus(tagName) {
                    it.increment(NativeAdStatusType.LOADED)
                }
            }
            .withAdListener(adListener)
            .withNativeAdOptions(nativeOptions)
            .build()

        adLoader.loadAd(defaultAdRequest)
    }

    fun getNative2FAd(tag: String): NativeAd? {
        // The stored entry's ad is cleared while the copy keeps it, so each loaded ad is handed
        // out at most once. A replacement load is then scheduled and SHOWED is counted; a tag
        // with no loaded ad gives null and neither.
        return nativeAdsMap[tag]?.takeIf { it.ad != null }?.copy()?.apply {
            nativeAdsMap[tag]?.ad = null
            // The copy passed here receives the replacement ad when it loads, and it then takes
            // over the tag's slot in nativeAdsMap.
            retryLoadAd(this)
            updateAdStatus(tagName) {
                it.increment(NativeAdStatusType.SHOWED)
            }
            val remainingAds = nativeAdsMap.filterValues { it.ad != null }
            Timber.d("List remain size: ${remainingAds.size}")
            remainingAds.keys.forEach(Timber::d)
        }?.ad
    }

    internal fun getFirst2FAd(): Native2FAd? {
        // Types are checked in declaration order; the first loaded ad of the earliest type wins
        var result: Map.Entry<String, Native2FAd>? = null
        for (type in Native2FType.entries) {
            result = nativeAdsMap.entries.find { it.value.type == type && it.value.ad != null }
            if (result != null) break
        }
        // Unlike getNative2FAd, this returns the Native2FAd copy itself and hands the stored
        // entry, whose ad is now null, to retryLoadAd.
        return result?.value?.copy()?.apply {
            nativeAdsMap[result.key]?.ad = null
            retryLoadAd(result.value)
            val tag = result.key
            updateAdStatus(tag) {
                it.increment(NativeAdStatusType.SHOWED)
            }
            val remainingAds = nativeAdsMap.filterValues { it.ad != null }
            Timber.d("List remain size: ${remainingAds.size}")
            remainingAds.keys.forEach(Timber::d)
        }
    }

    internal fun retryLoadAd(native2FAd: Native2FAd) {
        // This is a post-decrement, so retry holds the old value. With remainingRetry at 0, one
        // more retry is scheduled and the counter drops to -1. After that, calls skip until a
        // success resets it. The decrement also happens for ads without autoReload.
        val retry = remainingRetry--

        val tagName = native2FAd.tagName
        if (native2FAd.autoReload && retry >= 0) {
            // The reload runs on the main looper after RETRY_DELAY_MS, 3 seconds. It calls loadAd
            // without callbacks, so the original onLoadFailed and onAdLoaded never fire for
            // retries.
            Handler(Looper.getMainLooper()).postDelayed(
                {
                    Timber.d("[$tagName] Retrying load ad after delay (remaining retryCount: $remainingRetry)")
                    loadAd(native2FAd)
                },
                RETRY_DELAY_MS.inWholeMilliseconds
            )
        } else {
            Timber.d("[$tagName] Retry count is 0 → skip retry")
        }
    }

    fun retryOnNetworkAvailable() {
        if (!hasNetworkPending) return

        // Every autoReload entry is reloaded, whether or not it still holds an ad. If there are
        // none, the early return leaves hasNetworkPending set.
        val autoReloadingAds = nativeAdsMap.filter { it.value.autoReload }
        if (autoReloadingAds.isEmpty()) return

        Timber.d("Reloading ${autoReloadingAds.size} native ads after network available")

        // Clear ads and reload
        autoReloadingAds.forEach { (_, preloadAd) ->
            preloadAd.copy(ad = null).also {
                retryLoadAd(it)
            }
        }

        // The flag is cleared once the reloads are scheduled, not when they succeed; a new network
        // failure sets it again.
        hasNetworkPending = false
    }

    fun isAdAvailable(tag: String): Boolean {
        // Returns false both for unknown tags and for tags whose ad was already handed out.
        return nativeAdsMap[tag]?.ad != null
    }

    fun getAllAdLoadStatus(): Map<String, NativeAdStatus> {
        // Returns a new map of copied statuses that is separate from adStatusByTag.
        return adStatusByTag.mapValues { it.value.copy() }
    }

    internal fun updateAdStatus(tag: String, updater: (NativeAdStatus) -> NativeAdStatus) {
        // A tag seen for the first time starts from NativeAdStatus(). The updater's result
        // replaces the stored value.
        val currentStatus = adStatusByTag[tag] ?: NativeAdStatus()
        val newStatus = updater(currentStatus)
        adStatusByTag[tag] = newStatus
    }
}
