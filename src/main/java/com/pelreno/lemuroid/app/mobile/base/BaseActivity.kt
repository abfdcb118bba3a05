/*
 * Base activity that sets up a view binding, sends back presses through a backward interstitial
 * ad, and adds shared monetization UI for its subclasses. onCreate builds the binding, registers
 * the back callback, watches the purchase flow, calls the subclass init and then starts the
 * network observer. A draggable gift box opens either a holiday sale screen or a sale-off dialog.
 * The native ad slot works as a loop: loadSingleNative stores itself in loadNativeCallback, and
 * the refresh timer calls that again at each tick. onPause and network loss stop the timer and
 * mark the next load as a refresh, and a regained connection restarts the timer.
 */
package com.pelreno.lemuroid.app.mobile.base

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.foxcode.android.common.nointernet.callbacks.ConnectionCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.extensions.showShortToast
import com.pelreno.lemuroid.app.mobile.feature.saleoff.HolidayType
import com.pelreno.lemuroid.app.mobile.feature.saleoff.HolidayUtils
import com.pelreno.lemuroid.app.mobile.feature.saleoff.SaleOffHolidayActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.utils.AppConstants
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.PrefManager
import com.pelreno.lemuroid.app.utils.dialog.DialogSaleOff
import com.pelreno.lemuroid.app.utils.dialog.GiftBoxView
import com.pelreno.lemuroid.app.utils.remote_config.AppKonfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FAd
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FType
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import fxc.dev.fox_tracking.firebase.FirebaseScreenTracker
import fxc.dev.fox_tracking.tracking
import io.github.hyuwah.draggableviewlib.DraggableUtils
import io.github.hyuwah.draggableviewlib.DraggableView
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The binding is held by the delegated ViewBindingHolderImpl and filled by initBinding in
 * onCreate, so binding is meant for use after that call.
 */
abstract class BaseActivity<ViewBindingType : ViewBinding, ViewModelType: BaseViewModel>: AppCompatActivity(),
    ViewBindingHolder<ViewBindingType> by ViewBindingHolderImpl<ViewBindingType>() {

    val binding: ViewBindingType
        get() = requireBinding()

    /**
     * Supplied by each subclass; hasPurchased is read in onCreate, and isSubscribed blocks both
     * native loading and the refresh timer.
     */
    protected abstract val viewModel: ViewModelType

    /**
     * Once this wrapper is non-null the gift box is already attached, so later showGiftBoxView
     * calls only show it again.
     */
    private var saleOffDraggableView: DraggableView<GiftBoxView>? = null
    private var giftBoxView: GiftBoxView? = null

    /**
     * Overriding this to false skips the network observer, so fragments get no connection
     * callbacks and the timer is not restarted when the network comes back.
     */
    open val enableInternetDialog: Boolean = true

    abstract fun setupViewBinding(inflater: LayoutInflater): ViewBindingType

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The binding exists before init runs, so subclasses can use binding inside init.
        setContentView(initBinding(setupViewBinding(layoutInflater), lifecycle, this::class.simpleName, null))

        // The activity finishes only after the backward ad closes, or at once when remote config
        // turns interstitials off.
        onBackPressedDispatcher.addCallback {
            showBackwardInterstitialAds {  //show backward ad
                finish()
            }
        }

        // Only a true value acts: it hides the gift box, and false never shows it again.
        viewModel.hasPurchased.asLiveData().observe(this) { b ->
            if (b) {
                saleOffDraggableView?.hide()
            }
        }

        init(savedInstanceState)

        if (enableInternetDialog) {
            setupNoInternetDialog()
        }
    }

    open fun onAdLoaded(nativeAd: NativeAd) {
    }

    abstract fun init(savedInstanceState: Bundle?)

    override fun onResume() {
        super.onResume()
        if (this !is SubscriptionActivity) {
            Fox.tracking.lastScreenBeforeSubscription = javaClass.simpleName
        }
        FirebaseScreenTracker.trackScreen(javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        stopNativeAutoRefreshTimer()
    }

    /**
     * y is a fraction of the screen height and x is fixed at 65% of the width; on a 1080x2400
     * screen the default 0.45 places the box at (702, 1080).
     */
    fun showGiftBoxView(y: Float = 0.45f) {
        if (AppUtils.isPremium()) return

        //Show DialogSaleOff
        if (!ExperimentKonfig.isShowDialogSaleOff) return

        // A root that is not a ViewGroup cannot hold the gift box, so nothing is shown.
        val contentView: ViewGroup = requireBinding().root as? ViewGroup ?: return

        //setup draggable view
        if (saleOffDraggableView != null) {
            saleOffDraggableView?.show()
            return
        }

        if (giftBoxView == null) {
            giftBoxView = GiftBoxView(this)
            giftBoxView?.setOnClickListener {
                showDialogSaleOff()
            }
            giftBoxView?.setOnCloseClickListener {
                saleOffDraggableView?.hide()
            }
        }

        // The box is added and made draggable only if it is not already a child of the root.
        if (contentView.indexOfChild(giftBoxView) == -1) {
            contentView.addView(giftBoxView)

            saleOffDraggableView = DraggableUtils.setupDraggable(giftBoxView!!)
                .setStickyMode(DraggableView.Mode.STICKY_X)
                .setAnimated(true)
                .build()

            saleOffDraggableView?.setViewPosition(
                resources.displayMetrics.widthPixels * 0.65f,
                resources.displayMetrics.heightPixels * y
            )
        }
    }

    private fun showDialogSaleOff() {
        // When a holiday is coming up, the holiday screen opens with the type under the
        // "holiday_type" extra; otherwise the generic sale-off dialog is shown.
        val type = HolidayUtils.getUpcomingHoliday()
        if (type != HolidayType.NONE) {
            val intent = Intent(this, SaleOffHolidayActivity::class.java)
            intent.putExtra("holiday_type", type)
            startActivity(intent)
        } else {
            DialogSaleOff(this).showDialog()
        }
    }

    private fun setupNoInternetDialog() {
        AppUtils.observerNetwork(this, lifecycle) {
            if (it) {
                // On reconnect, preloads are retried and the timer restarts, but only once
                // loadNativeCallback has been set by an earlier loadSingleNative call.
                lifecycleScope.launch {
                    Fox.ads.singleNativePreloadAdUtils.retryOnNetworkAvailable()
                    Fox.ads.openInterstitialHighAdUtils.retryOnNetworkAvailable()
                    startNativeAutoRefreshTimer()
                }
            } else {
                stopNativeAutoRefreshTimer()
            }

            // Fragments receive both connected and disconnected states.
            dispatchNetworkState(supportFragmentManager, it)
        }
    }

    /**
     * Depth-first walk: each fragment is notified, then its child fragments, so nested fragments
     * that implement ConnectionCallback are reached too.
     */
    private fun dispatchNetworkState(
        fragmentManager: FragmentManager,
        hasActiveConnection: Boolean
    ) {
        fragmentManager.fragments.forEach { fragment ->
            if (fragment is ConnectionCallback) {
                fragment.hasActiveConnection(hasActiveConnection)
            }
            dispatchNetworkState(
                fragment.childFragmentManager,
                hasActiveConnection
            ) // dispatch for children
        }
    }


    /**
     * action runs when the ad closes, or right away when remote config disables interstitials.
     */
    fun showInterstitialAds(action: () -> Unit) {
        if (AppKonfig.isShowInterstitialAd) {
            Fox.ads.showInterAd(activity = this, onAdsClosed = { action.invoke() })
        } else {
            action.invoke()
        }
    }

    fun showBackwardInterstitialAds(action: () -> Unit) {
        if (AppKonfig.isShowInterstitialAd) {
            Fox.ads.showInterBackwardAd(activity = this, onAdsClosed = { action.invoke() })
        } else {
            action.invoke()
        }
    }

    fun showOpenInterstitialAd(callback: () -> Unit) {
        if (AppKonfig.isShowLaunchInterstitialAd) {
          Fox.ads.openInterstitialFirstUtils.showAd(
                activity = this,
                onAdsShowed = {},
                onAdsClosed = { callback.invoke() })
        } else {
            callback.invoke()
        }
    }

    /**
     * When the experiment is off, onAdsClosed gets false at once; otherwise the ad utility decides
     * what is passed.
     */
    fun showOpenInterstitialHighAd(onAdsShowed: () -> Unit, onAdsClosed : (Boolean) -> Unit) {
        if (!ExperimentKonfig.isShowLaunchInterstitialHighAd) {
            onAdsClosed.invoke(false)
            return
        }
        if (PrefManager.debugToast2F) {
            showShortToast(message = "show inter 2f")
        }

        Fox.ads.openInterstitialHighAdUtils.showAd(
            activity = this,
            onAdsShowed = onAdsShowed,
            onAdsClosed = onAdsClosed
        )
    }

    fun createNative2FAd(
        type: Native2FType,
        @StringRes adId: Int,
        autoReload: Boolean = false
    ): Native2FAd {
        // adId must be a real string resource: its entry name becomes adName and its value becomes
        // the ad unit id, so R.string.ads_native_id gives the name "ads_native_id".
        require(adId != 0) { "Invalid ad string resource id: $adId" }
        val name = resources.getResourceEntryName(adId)

        return Native2FAd(
            adName = name,
            type = type,
            adUnitId = getString(adId),
            autoReloadWhenLoadFailed = autoReload
        )
    }

    fun preloadNative2FAds(native2FAds: List<Native2FAd>, isAllow2F: Boolean = true) {
        this.lifecycleScope.launch {
            // groupBy keeps types in order of first appearance, so groups load in that order.
            val adsByType = native2FAds.groupBy { it.type }

            for (item in adsByType) { // load each type group, then wait its delay
                val allowedAds = item.value.filter {
                    // This is the same as isAllow2F || type == NATIVE_ALL_PRICE: with 2F off, only
                    // all-price ads load, but every group still waits its delay.
                    isAllow2F || (!isAllow2F && it.type == Native2FType.NATIVE_ALL_PRICE)
                }
                allowedAds.forEach { ad ->
                    Fox.ads.singleNativePreloadAdUtils.loadAd(ad)
                }
                delay(item.key.delayAfterLoad)
            }
        }
    }

    // Native ad loading state
    private var nativeAutoRefreshJob: Job? = null
    /**
     * Set by the stop call and by each timer tick so that the next load asks for a fresh ad
     * instead of a cached one.
     */
    private var isReadyToRefreshNativeAd = false
    /**
     * Set only by the first loadSingleNative call; later calls with another view or id do not
     * replace it.
     */
    var loadNativeCallback: (() -> Unit)? = null
    /**
     * Time of the last populated native ad, used by canLoadNativeAd to throttle loads.
     */
    private var lastTimeLoadBannerNativeAd: Long = 0
    /**
     * Prevents overlapping loads; cleared when an ad is populated or a load fails.
     */
    private var isWaitingLoadNative = false

    /**
     * load single native and render to View.
     */
    fun loadSingleNative(viewNativeAd: LazyViewNativeAd, adId: Int = R.string.ads_native_id, autoRefresh: Boolean = true) {
        if (!canLoadNativeAd()) {
            return
        }
        isWaitingLoadNative = true
        if (loadNativeCallback == null) {
            // The stored closure reloads the same view and id with autoRefresh left at its default
            // of true.
            loadNativeCallback = { loadSingleNative(viewNativeAd, adId) }
        }

        val enableAutoRefresh: () -> Unit = {
            if (autoRefresh) { // allow refresh native ad
                startNativeAutoRefreshTimer()
            }
        }
        // On the refresh path the flag is reset only after success, so a failed refresh leaves it
        // set and the next attempt refreshes again.
        if (isReadyToRefreshNativeAd) {
            Fox.ads.refreshNativeAd(adScreenId = adId, onAdLoaded = {
                preparePopulateNativeAdView(nativeAd = it, viewNativeAd, false)
                enableAutoRefresh()
                this.isReadyToRefreshNativeAd = false
            }, onAdFailedToLoad = {
                isWaitingLoadNative = false
            })
        } else {
            // A preloaded ad is shown at once without waiting for the network.
            val cachedNative = Fox.ads.getPreloadNativeAdById(adId)
            if (cachedNative != null) { // fast load ad
                preparePopulateNativeAdView(nativeAd = cachedNative, viewNativeAd)
                enableAutoRefresh()
            } else {
                // preload & load ad
                Fox.ads.preloadNativeAd(adScreenId = adId, onAdLoaded = {
                    preparePopulateNativeAdView(nativeAd = it, viewNativeAd)
                    enableAutoRefresh()
                }, onAdFailedToLoad = {
                    isWaitingLoadNative = false
                })
            }
        }
    }

    /**
     * start the periodic native ad refresh
     */
     fun startNativeAutoRefreshTimer() {
        if (viewModel.isSubscribed) {
            return
        } // already subscribed

        // Only one refresh job runs at a time.
        if (nativeAutoRefreshJob?.isActive == true) {
            return
        } // already started. skip

        if (loadNativeCallback == null) {
            return
        } // invalid state. skip


        nativeAutoRefreshJob = lifecycleScope.launch {
            // The job belongs to lifecycleScope, so it ends on destroy; each tick still goes
            // through canLoadNativeAd and can be skipped.
            while (isActive) {
                delay(AppConstants.TIME_INTERVAL_LOAD_NATIVE_AD)
                if (!isFinishing && !isDestroyed) {
                    isReadyToRefreshNativeAd = true
                    loadNativeCallback?.invoke()
                }
            }
        }
    }

    /**
     * cancel the refresh job and mark the next load as a refresh
     */
    private fun stopNativeAutoRefreshTimer() {
         // Runs from onPause and on network loss; setting the flag makes the first load after
         // resume or reconnect request a fresh ad.
         nativeAutoRefreshJob?.cancel()
        nativeAutoRefreshJob = null
        isReadyToRefreshNativeAd = true
    }

    /**
     * All three must hold: the interval has passed since the last populate, the user is not
     * subscribed, and no load is pending; with lastTime still 0, the first call passes the time
     * check.
     */
    private fun canLoadNativeAd() : Boolean = (System.currentTimeMillis() - lastTimeLoadBannerNativeAd >= AppConstants.TIME_INTERVAL_LOAD_NATIVE_AD.inWholeMilliseconds) && !viewModel.isSubscribed && !isWaitingLoadNative

    private fun preparePopulateNativeAdView(
        nativeAd: NativeAd,
        lazyNativeAd: LazyViewNativeAd,
        isNoDelay: Boolean = false
    ) {
        // Every caller in this class leaves isNoDelay false, so each populate records its time.
        if (!isNoDelay) { // record load time for throttling
            this.lastTimeLoadBannerNativeAd = System.currentTimeMillis()
        }

        // The ad is rendered, then the subclass hook runs, and only then is the pending flag
        // cleared.
        lazyNativeAd.populate(nativeAd)
        onAdLoaded(nativeAd)
        isWaitingLoadNative = false
    }

}
