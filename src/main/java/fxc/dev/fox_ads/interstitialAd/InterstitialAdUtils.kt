package fxc.dev.fox_ads.interstitialAd

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import fxc.dev.common.premium.IPremiumManager
import fxc.dev.fox_ads.base.BaseAdUtils
import fxc.dev.fox_ads.ump.GoogleMobileAdsConsentManager
import fxc.dev.fox_tracking.ITrackingManager
import timber.log.Timber

/**
 * Holds at most one interstitial of one ad unit: the open-app ads (first, 2F high, MF high-dup),
 * the in-app and backward interstitials and the return-from-background ad.
 */
class InterstitialAdUtils(
    private val context: Context,
    private val premiumManager: IPremiumManager,
    trackingManager: ITrackingManager,
    private val googleMobileAdsConsentManager: GoogleMobileAdsConsentManager,
    private val adUnitId: () -> String,
    private val onAdShowed: () -> Unit,
) : BaseAdUtils(premiumManager, trackingManager) {

    private var interstitialAd: InterstitialAd? = null
    private var isLoading = false
    private var loadFailed = false
    private var hasNetworkPending = false

    /**
     * Loads an ad unless one is held or a load is in flight (then the callbacks are not kept).
     * For an ad-free user, or without consent, no request is made and the load counts as failed.
     */
    fun loadAd(onLoaded: (() -> Unit)? = null, onLoadFailed: (() -> Unit)? = null) {
        if (interstitialAd != null || isLoading) return
        if (!appAllowShowAd || !googleMobileAdsConsentManager.canRequestAds) {
            loadFailed = true
            onLoadFailed?.invoke()
            return
        }
        isLoading = true
        loadFailed = false
        InterstitialAd.load(context, adUnitId(), defaultAdRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                isLoading = false
                this@InterstitialAdUtils.interstitialAd = interstitialAd
                onLoaded?.invoke()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                isLoading = false
                loadFailed = true
                // Network failures wait for retryOnNetworkAvailable.
                hasNetworkPending = loadAdError.code == AdRequest.ERROR_CODE_NETWORK_ERROR ||
                    loadAdError.code == AdRequest.ERROR_CODE_INTERNAL_ERROR
                Timber.e("Interstitial failed to load: ${loadAdError.message} (code ${loadAdError.code})")
                onLoadFailed?.invoke()
            }
        })
    }

    fun isLoadFail(): Boolean = loadFailed

    fun isAdAvailable(): Boolean = interstitialAd != null

    fun retryOnNetworkAvailable() {
        if (!hasNetworkPending) return
        hasNetworkPending = false
        loadAd()
    }

    /**
     * Shows the held ad; each ad is shown once. onAdsClosed gets whether the user is subscribed when
     * the ad closes, and runs at once when there is no ad to show.
     */
    fun showAd(activity: Activity, onAdsShowed: () -> Unit, onAdsClosed: (Boolean) -> Unit) {
        val ad = interstitialAd
        if (ad == null || !appAllowShowAd) {
            onAdsClosed(premiumManager.isSubscribed())
            return
        }
        interstitialAd = null
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                onAdShowed()
                onAdsShowed()
            }

            override fun onAdDismissedFullScreenContent() {
                onAdsClosed(premiumManager.isSubscribed())
            }
        }
        ad.show(activity)
    }
}
