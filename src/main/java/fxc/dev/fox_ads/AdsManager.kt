package fxc.dev.fox_ads

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.widget.Toast
import androidx.annotation.StringRes
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAd
import fxc.dev.common.Fox
import fxc.dev.common.premium
import fxc.dev.fox_ads.appOpenAd.WelcomeBackActivity
import fxc.dev.fox_ads.constants.AbstractAdsConstants
import fxc.dev.fox_ads.interstitialAd.InterstitialAdUtils
import fxc.dev.fox_ads.nativeAd.NativeAdUtils
import fxc.dev.fox_ads.nativeAd.SingleNativePreloadAdUtils
import fxc.dev.fox_ads.nativeAd.fullScreen.FullScreenNativeAdActivity
import fxc.dev.fox_ads.nativeAd.fullScreen.FullScreenNativeAdUtils
import fxc.dev.fox_ads.ump.GoogleMobileAdsConsentManager
import fxc.dev.fox_tracking.tracking
import kotlin.time.Duration

/**
 * The ads facade: consent, paced interstitials, the open-app interstitials, native preloading, the
 * full-screen native ad and the ad shown on return from the background.
 */
class AdsManager internal constructor() {

    interface OnGatherConsentListener {
        fun onCompletion(error: String?)
    }

    companion object {
        @Volatile
        private var instance: AdsManager? = null

        fun getInstance(): AdsManager {
            return instance ?: synchronized(this) {
                instance ?: AdsManager().also { instance = it }
            }
        }
    }

    private val context: Context
        get() = Fox.application

    private lateinit var adsConstants: AbstractAdsConstants
    private var excludedActivities: List<Class<out Activity>> = emptyList()

    // Pacing: an in-app interstitial needs both intervals to have passed, the first since the last
    // in-app interstitial, the second since the last full-screen (open-app or background) ad.
    private var timeIntervalShowInterstitialAd: Duration = Duration.ZERO
    private var timeIntervalShowFullAd: Duration = Duration.ZERO
    private var lastTimeShowInterstitialAd: Long? = null
    private var lastTimeShowFullAd: Long? = null

    private var isDebug2F = false
    private var isMobileAdsInitialized = false

    /** While true (a sale-off offer is on screen), no ad is shown on return from the background. */
    var pendingShowAd: Boolean = false

    private val googleMobileAdsConsentManager by lazy { GoogleMobileAdsConsentManager(context) }

    private val nativeAdUtils by lazy {
        NativeAdUtils(context, Fox.premium, Fox.tracking, googleMobileAdsConsentManager)
    }

    val singleNativePreloadAdUtils by lazy {
        SingleNativePreloadAdUtils(Fox.premium, Fox.tracking, googleMobileAdsConsentManager, context)
    }

    val openInterstitialFirstUtils by lazy {
        fullAdUtils { adsConstants.ADMOB_INTERSTITIAL_OPEN_FIRST_ID }
    }
    val openInterstitialHighAdUtils by lazy {
        fullAdUtils { adsConstants.ADMOB_INTERSTITIAL_OPEN_FIRST_HIGH_ID }
    }
    val openInterstitialHighDupAdUtils by lazy {
        fullAdUtils { adsConstants.ADMOB_INTERSTITIAL_OPEN_FIRST_HIGH_DUP_ID }
    }
    private val backgroundAdUtils by lazy {
        fullAdUtils { adsConstants.ADMOB_INTERSTITIAL_BACKGROUND_ID }
    }
    private val interstitialAdUtils by lazy {
        interstitialUtils({ adsConstants.ADMOB_INTERSTITIAL_ID }) { lastTimeShowInterstitialAd = now() }
    }
    private val interstitialBackwardAdUtils by lazy {
        interstitialUtils({ adsConstants.ADMOB_INTERSTITIAL_BACKWARD_ID }) { lastTimeShowInterstitialAd = now() }
    }

    val fullScreenNativeAdUtils by lazy {
        FullScreenNativeAdUtils(context, Fox.premium, Fox.tracking, googleMobileAdsConsentManager) {
            adsConstants.ADMOB_NATIVE_FULL_SCREEN_ID
        }
    }

    private fun fullAdUtils(adUnitId: () -> String) =
        interstitialUtils(adUnitId) { lastTimeShowFullAd = now() }

    private fun interstitialUtils(adUnitId: () -> String, onAdShowed: () -> Unit) =
        InterstitialAdUtils(context, Fox.premium, Fox.tracking, googleMobileAdsConsentManager, adUnitId, onAdShowed)

    private fun now(): Long = SystemClock.elapsedRealtime()

    /**
     * Sets the ad unit ids and starts watching for returns from the background; on the
     * excludedActivities no ad is shown then.
     */
    fun configure(adsConstants: AbstractAdsConstants, excludedActivities: List<Class<out Activity>>) {
        this.adsConstants = adsConstants
        this.excludedActivities = excludedActivities
        Fox.application.registerActivityLifecycleCallbacks(returnFromBackgroundCallbacks)
    }

    fun updateTimeIntervalShowInterstitialAd(interval: Duration) {
        timeIntervalShowInterstitialAd = interval
    }

    fun updateTimeIntervalShowFullAd(interval: Duration) {
        timeIntervalShowFullAd = interval
    }

    /**
     * Marks the end of the onboarding (2F) flow: the full-ad interval then runs from this moment
     * before the first in-app interstitial.
     */
    fun updateIsAfterFlow2f(isAfterFlow2f: Boolean) {
        if (isAfterFlow2f) {
            lastTimeShowFullAd = now()
        }
    }

    /** Turns on toasts telling when the open-app 2F and MF interstitials load or fail. */
    fun updateIsDebug2F(isDebug2F: Boolean) {
        this.isDebug2F = isDebug2F
    }

    /**
     * Gathers consent; once ads may be requested, starts the SDK and loads the interstitials. With
     * isLoadOpenHighAd the 2F open ad is loaded too, and the MF one when the 2F one fails.
     */
    fun gatherConsent(activity: Activity, listener: OnGatherConsentListener, isLoadOpenHighAd: Boolean) {
        googleMobileAdsConsentManager.gatherConsent(activity) { formError ->
            if (googleMobileAdsConsentManager.canRequestAds) {
                initializeMobileAdsSdk(isLoadOpenHighAd)
            }
            listener.onCompletion(formError?.message)
        }
    }

    private fun initializeMobileAdsSdk(isLoadOpenHighAd: Boolean) {
        if (isMobileAdsInitialized) return
        isMobileAdsInitialized = true
        MobileAds.initialize(context)
        openInterstitialFirstUtils.loadAd()
        if (isLoadOpenHighAd) {
            openInterstitialHighAdUtils.loadAd(
                onLoaded = { debugToast("inter 2f loaded") },
                onLoadFailed = {
                    debugToast("inter 2f failed")
                    openInterstitialHighDupAdUtils.loadAd(
                        onLoaded = { debugToast("inter mf loaded") },
                        onLoadFailed = { debugToast("inter mf failed") },
                    )
                },
            )
        }
        interstitialAdUtils.loadAd()
        interstitialBackwardAdUtils.loadAd()
        backgroundAdUtils.loadAd()
    }

    private fun debugToast(text: String) {
        if (isDebug2F) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
    }

    fun showInterAd(activity: Activity, onAdsClosed: () -> Unit) {
        showPacedInterstitial(interstitialAdUtils, activity, onAdsClosed)
    }

    fun showInterBackwardAd(activity: Activity, onAdsClosed: () -> Unit) {
        showPacedInterstitial(interstitialBackwardAdUtils, activity, onAdsClosed)
    }

    /**
     * Shows the ad only when it is loaded and both intervals have passed; otherwise onAdsClosed runs
     * at once. A missing ad is loaded for next time, and a shown one is replaced when it closes.
     */
    private fun showPacedInterstitial(utils: InterstitialAdUtils, activity: Activity, onAdsClosed: () -> Unit) {
        if (!utils.isAdAvailable()) {
            utils.loadAd()
            onAdsClosed()
            return
        }
        if (!hasPassed(lastTimeShowInterstitialAd, timeIntervalShowInterstitialAd) ||
            !hasPassed(lastTimeShowFullAd, timeIntervalShowFullAd)
        ) {
            onAdsClosed()
            return
        }
        utils.showAd(activity, onAdsShowed = {}, onAdsClosed = {
            utils.loadAd()
            onAdsClosed()
        })
    }

    private fun hasPassed(since: Long?, interval: Duration): Boolean =
        since == null || now() - since >= interval.inWholeMilliseconds

    /** Loads (isRefreshAd false: only when none is cached) the native ad of a string-resource unit id. */
    fun preloadNativeAd(
        @StringRes adScreenId: Int,
        onAdLoaded: ((NativeAd) -> Unit)? = null,
        onAdFailedToLoad: ((LoadAdError) -> Unit)? = null,
    ) {
        nativeAdUtils.loadAd(adScreenId, false, onAdLoaded, onAdFailedToLoad)
    }

    /** Loads a new native ad for the unit id; the cached one is replaced once the new one arrives. */
    fun refreshNativeAd(
        @StringRes adScreenId: Int,
        onAdLoaded: ((NativeAd) -> Unit)? = null,
        onAdFailedToLoad: ((LoadAdError) -> Unit)? = null,
    ) {
        nativeAdUtils.loadAd(adScreenId, true, onAdLoaded, onAdFailedToLoad)
    }

    fun getPreloadNativeAdById(@StringRes id: Int): NativeAd? = nativeAdUtils.getAdById(id)

    /**
     * Counts started activities: when the count drops to zero the app is in the background, and the
     * next start is a return to the foreground.
     */
    private val returnFromBackgroundCallbacks = object : Application.ActivityLifecycleCallbacks {
        private var startedActivities = 0
        private var isInBackground = false

        override fun onActivityStarted(activity: Activity) {
            if (startedActivities++ == 0 && isInBackground) {
                isInBackground = false
                onReturnFromBackground(activity)
            }
        }

        override fun onActivityStopped(activity: Activity) {
            if (--startedActivities == 0 && !activity.isChangingConfigurations) {
                isInBackground = true
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            if (activity is WelcomeBackActivity && savedInstanceState == null) {
                showBackgroundAd(activity)
            }
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

        override fun onActivityDestroyed(activity: Activity) {}
    }

    private fun onReturnFromBackground(activity: Activity) {
        if (pendingShowAd || Fox.premium.isAdFree()) return
        if (activity is WelcomeBackActivity || activity is AdActivity || activity is FullScreenNativeAdActivity ||
            activity.javaClass in excludedActivities
        ) return
        activity.startActivity(Intent(activity, WelcomeBackActivity::class.java))
    }

    /**
     * Shows the background interstitial over WelcomeBackActivity (loading it first when needed) and
     * closes that screen with the ad. If no ad comes, the screen's own close button stays the way out.
     */
    private fun showBackgroundAd(welcomeBack: Activity) {
        val show = {
            if (!welcomeBack.isFinishing) {
                backgroundAdUtils.showAd(welcomeBack, onAdsShowed = {}, onAdsClosed = {
                    welcomeBack.finish()
                    backgroundAdUtils.loadAd()
                })
            }
        }
        if (backgroundAdUtils.isAdAvailable()) show() else backgroundAdUtils.loadAd(onLoaded = show)
    }
}
