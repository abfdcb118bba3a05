/*
 * Requests a batch of native ads for one ad unit through a single loader built at construction,
 * keeps a capped rolling list of the ads that arrive, and publishes that list to observers.
 * loadAds checks the show-ad flag from BaseAdUtils and the consent manager before asking the
 * loader for ads. Each delivered ad gets revenue tracking, is appended to the list, and a copy of
 * the list goes into a state flow. nativeAdsFlow hides everything while the user is subscribed.
 * Clicks and impressions are logged as custom events with one bundle per analytics network.
 */
package fxc.dev.fox_ads.nativeAd

import android.content.Context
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
import kotlinx.coroutines.flow.combine
import timber.log.Timber

class ListNativeAdUtils(
    private val nativeAdId: String,
    private val numberOfAdsToLoad: Int,
    private val context: Context,
    private val premiumManager: IPremiumManager,
    private val trackingManager: ITrackingManager,
    private val googleMobileAdsConsentManager: GoogleMobileAdsConsentManager,
) : BaseAdUtils(premiumManager = premiumManager, trackingManager = trackingManager) {
    /**
     * Only the loader callback changes this list; observers only ever receive copies of it, so
     * later evictions never alter a list already emitted.
     */
    private val nativeAdMutableList: MutableList<NativeAd> = mutableListOf()
    private val _nativeAdsFlow: MutableStateFlow<List<NativeAd>> =
        MutableStateFlow(listOf())
    /**
     * While subscribed, an empty list is emitted but the loaded ads stay in the backing list, so
     * unsubscribing makes them visible again without a reload.
     */
    val nativeAdsFlow: Flow<List<NativeAd>> = _nativeAdsFlow.combine(premiumManager.subscribedStateFlow) { listAd, isSubscribed ->
        if (isSubscribed) listOf() else listAd
    }

    /**
     * Built once, so every loadAds call feeds the same list and the same cap.
     */
    private val adLoader: AdLoader = run {
        // Video creatives start with sound off.
        val videoOptions = VideoOptions.Builder()
            .setStartMuted(true)
            .build()

        val adOptions = NativeAdOptions.Builder()
            .setVideoOptions(videoOptions)
            .build()

        AdLoader.Builder(context, nativeAdId)
            .forNativeAd { nativeAd ->
                Timber.d("Loaded nativeAd = $nativeAd.")
                // Revenue tracking is attached before the ad is stored or published.
                nativeAd.trackAdRevenueOnPaid(this@ListNativeAdUtils.trackingManager)
                // The size check runs before the add, so the list can hold numberOfAdsToLoad + 1
                // ads. With 3, sizes go 1, 2, 3, 4 and then stay at 4, destroying the oldest for
                // each new ad.
                if (nativeAdMutableList.size > numberOfAdsToLoad) {
                    // New ads are always appended, so index 0 is the oldest ad; destroying it
                    // frees the evicted ad, which the next emitted list no longer contains.
                    nativeAdMutableList.removeAt(0).destroy()
                }
                nativeAdMutableList.add(nativeAd)
                // Emit a copy so the state flow sees a new value each time
                _nativeAdsFlow.tryEmit(nativeAdMutableList.toList())
            }
            .withAdListener(object : AdListener() {
                // Failures are only logged: nothing is retried, and the list and flow keep their
                // last value.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    super.onAdFailedToLoad(adError)
                    Timber.e("Ad failed to load, domain: ${adError.domain}, code: ${adError.code}, message: ${adError.message}.")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    // The click event carries screen, ad type and unit id for the firebase bundle,
                    // and the click token for adjust.
                    val trackingMap = bundleOf(
                        firebaseConstants.SCREEN_NAME to Fox.tracking.lastScreenBeforeSubscription,
                        firebaseConstants.AD_TYPE to "native",
                        firebaseConstants.UNIT_ID to nativeAdId,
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
                    // Same event shape as the click handler, differing only in the adjust token.
                    val trackingMap = bundleOf(
                        firebaseConstants.SCREEN_NAME to Fox.tracking.lastScreenBeforeSubscription,
                        firebaseConstants.AD_TYPE to "native",
                        firebaseConstants.UNIT_ID to nativeAdId,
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
            .build()
    }

    /**
     * Returns silently when a gate fails; otherwise asks for up to numberOfAdsToLoad ads in one
     * request, and each ad arrives separately through forNativeAd.
     */
    fun loadAds() {
        if (!appAllowShowAd) {
            Timber.d("App not allow to show ad.")
            return
        }
        // Consent is checked after the app-level flag; either one being false stops the request.
        if (!googleMobileAdsConsentManager.canRequestAds) {
            Timber.d("Mobile Ads consent manager cannot request ads.")
            return
        }
        adLoader.loadAds(
            defaultAdRequest,
            numberOfAdsToLoad
        )
    }
}
