/*
 * Preloads a single native ad for the full-screen unit and opens it in FullScreenNativeAdActivity
 * on request. loadAd fills the slot, showAd only launches the activity, and the activity calls
 * takeAd to move the ad out, which empties the slot for the next loadAd. Nothing here reloads on
 * its own, so a caller must call loadAd again after a show or a failed load.
 */
package fxc.dev.fox_ads.nativeAd.fullScreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import fxc.dev.common.premium.IPremiumManager
import fxc.dev.fox_ads.base.BaseAdUtils
import fxc.dev.fox_ads.extensions.trackAdRevenueOnPaid
import fxc.dev.fox_ads.ump.GoogleMobileAdsConsentManager
import fxc.dev.fox_tracking.ITrackingManager
import timber.log.Timber

/**
 * Holds one native ad shown full screen in its own activity.
 */
class FullScreenNativeAdUtils(
    private val context: Context,
    premiumManager: IPremiumManager,
    private val trackingManager: ITrackingManager,
    private val googleMobileAdsConsentManager: GoogleMobileAdsConsentManager,
    private val adUnitId: () -> String,
) : BaseAdUtils(premiumManager, trackingManager) {

    private var nativeAd: NativeAd? = null
    private var isLoading = false

    fun loadAd() {
        // A held ad or a load in flight makes this a no-op, so repeated calls send at most one
        // request.
        if (nativeAd != null || isLoading) return
        // For ad-free users or missing consent the request is skipped silently; no flag is set, so
        // a later call tries again.
        if (!appAllowShowAd || !googleMobileAdsConsentManager.canRequestAds) return
        isLoading = true
        AdLoader.Builder(context, adUnitId())
            .forNativeAd { ad ->
                isLoading = false
                // Revenue tracking is attached before the ad is stored, so paid events from its
                // display are logged.
                ad.trackAdRevenueOnPaid(trackingManager)
                nativeAd = ad
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    isLoading = false
                    Timber.e("Full screen native ad failed to load: ${adError.message} (code ${adError.code})")
                }
            })
            .build()
            .loadAd(defaultAdRequest)
    }

    /**
     * Opens the loaded ad through launcher; without one (or for an ad-free user) onFallback runs
     * instead.
     */
    fun showAd(activity: Activity, launcher: ActivityResultLauncher<Intent>, onFallback: () -> Unit) {
        if (nativeAd == null || !appAllowShowAd) {
            onFallback()
            return
        }
        launcher.launch(Intent(activity, FullScreenNativeAdActivity::class.java))
    }

    /** Hands the loaded ad to the full-screen activity; each ad is shown once. */
    internal fun takeAd(): NativeAd? = nativeAd.also { nativeAd = null }
}
