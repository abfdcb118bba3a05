/*
 * Loads native ads on demand, keyed by a string resource id that also resolves to the ad unit, and
 * keeps at most one ad per key. loadAd checks the show-ad flag and consent, skips keys that
 * already hold an ad unless refreshing, then builds a fresh AdLoader for that one request. On
 * success it stores the ad, destroying the one it replaces when refreshing, and pushes snapshots
 * of the map and of its values into two state flows before calling the caller's callback.
 * nativeAdWithIdFlow shows the map regardless of subscription, while nativeAdsFlow is empty for
 * subscribers. getAdById and getLastAd read the live map directly.
 */
package fxc.dev.fox_ads.nativeAd

import android.content.Context
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import fxc.dev.common.Fox
import fxc.dev.common.premium.IPremiumManager
import fxc.dev.fox_ads.base.BaseAdUtils
import fxc.dev.fox_ads.extensions.trackAdRevenueOnPaid
import fxc.dev.fox_ads.ump.GoogleMobileAdsConsentManager
import fxc.dev.fox_tracking.ITrackingManager
import fxc.dev.fox_tracking.tracking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import timber.log.Timber

class NativeAdUtils(
    private val context: Context,
    private val premiumManager: IPremiumManager,
    private val trackingManager: ITrackingManager,
    private val googleMobileAdsConsentManager: GoogleMobileAdsConsentManager,
) : BaseAdUtils(premiumManager = premiumManager, trackingManager = trackingManager) {
    /**
     * mutableMapOf keeps insertion order, which getLastAd and the order of nativeAdsFlow depend
     * on; overwriting an existing key keeps that key's position.
     */
    private val nativeAdWithIdMap: MutableMap<Int, NativeAd> = mutableMapOf()
    private val _nativeAdWithIdFlow: MutableStateFlow<Map<Int, NativeAd>> =
        MutableStateFlow(mapOf())
    /**
     * Unlike nativeAdsFlow, this map is not emptied for subscribed users.
     */
    val nativeAdWithIdFlow: StateFlow<Map<Int, NativeAd>> = _nativeAdWithIdFlow.asStateFlow()
    private val _nativeAdsFlow: MutableStateFlow<List<NativeAd>> =
        MutableStateFlow(listOf())
    val nativeAdsFlow: Flow<List<NativeAd>> = _nativeAdsFlow.combine(
        premiumManager.subscribedStateFlow,
    ) { listAd, isSubscribed ->
        if (isSubscribed) listOf() else listAd
    }

    /**
     * Neither callback runs when a gate returns early; onAdLoaded runs only after both flows hold
     * the new ad.
     */
    internal fun loadAd(
        @StringRes adId: Int,
        isRefreshAd: Boolean,
        onAdLoaded: ((NativeAd) -> Unit)? = null,
        onAdFailed: ((LoadAdError) -> Unit)? = null,
    ) {
        if (!appAllowShowAd) {
            Timber.d("App not allow to show ad.")
            return
        }
        if (!googleMobileAdsConsentManager.canRequestAds) {
            Timber.d("Mobile Ads consent manager cannot request ads.")
            return
        }
        // Only a key that already holds a loaded ad is skipped; a request still in flight for that
        // key does not count.
        if (!isRefreshAd && nativeAdWithIdMap.containsKey(adId)) {
            Timber.d("NativeAd with id $adId already exists.")
            return
        }

        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        // The resource id is both the map key and the source of the unit string; an id that is not
        // a string resource makes getString throw.
        val adUnit = context.resources.getString(adId)
        AdLoader.Builder(context, adUnit)
            .withAdListener(object : AdListener() {
                // The caller is told first; the map is left as is, so an earlier ad under this key
                // stays available.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    onAdFailed?.invoke(adError)
                    Timber.e("Ad failed to load, domain: ${adError.domain}, code: ${adError.code}, message: ${adError.message}.")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    // The tracked unit id is the resolved unit string, not the resource id used as
                    // the map key.
                    val trackingMap = bundleOf(
                        firebaseConstants.SCREEN_NAME to Fox.tracking.lastScreenBeforeSubscription,
                        firebaseConstants.AD_TYPE to "native",
                        firebaseConstants.UNIT_ID to adUnit,
                        "event_name" to "",
                    )
                    trackingManager.logCustomEvent(
                        bundleOf(
                            "adjust" to adjustTokenConstants.NATIVE_AD_CLICK,
                            "firebase" to trackingMap,
                            "facebook" to "",
                        )
                    )
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    val trackingMap = bundleOf(
                        firebaseConstants.SCREEN_NAME to Fox.tracking.lastScreenBeforeSubscription,
                        firebaseConstants.AD_TYPE to "native",
                        firebaseConstants.UNIT_ID to adUnit,
                        "event_name" to "",
                    )
                    trackingManager.logCustomEvent(
                        bundleOf(
                            "adjust" to adjustTokenConstants.NATIVE_AD_IMPRESSION,
                            "firebase" to trackingMap,
                            "facebook" to "",
                        )
                    )
                }
            })
            .withNativeAdOptions(adOptions)
            .forNativeAd { nativeAd ->
                Timber.d("Loaded nativeAd $nativeAd with adId $adUnit.")
                nativeAd.trackAdRevenueOnPaid(this@NativeAdUtils.trackingManager)
                // On refresh the previous ad for this key is destroyed before being overwritten;
                // on a first load there is usually nothing under the key.
                if (isRefreshAd) {
                    nativeAdWithIdMap[adId]?.destroy()
                }
                nativeAdWithIdMap[adId] = nativeAd
                // A copy is published so later writes to the backing map cannot change a value
                // collectors already hold.
                _nativeAdWithIdFlow.update {
                    nativeAdWithIdMap.toMap()
                }
                // Values follow insertion order: load A, then B, then refresh A, and the list is
                // still the new A followed by B.
                _nativeAdsFlow.update { nativeAdWithIdMap.values.toList() }
                onAdLoaded?.invoke(nativeAd)
            }
            .build()
            .loadAd(defaultAdRequest)
    }

    /**
     * Returns null if this key was never loaded or its loads have all failed.
     */
    internal fun getAdById(
        @StringRes adId: Int
    ): NativeAd? {
        return nativeAdWithIdMap[adId]
    }

    internal fun getLastAd(): NativeAd? {
        // This is the most recently inserted key, not the most recently loaded ad: load A, then B,
        // then refresh A, and this still returns B.
        return nativeAdWithIdMap.entries.lastOrNull()?.value
    }

    internal fun removeAdById(
        @StringRes adId: Int
    ) {

    }
}
