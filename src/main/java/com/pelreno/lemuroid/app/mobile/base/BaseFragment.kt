/*
 * A base fragment that binds its view through a delegate, reports the screen on resume and drives
 * native ad loading with a periodic refresh. loadSingleNativeAd stores itself as
 * loadNativeCallback, then shows a preloaded ad or requests one. startNativeAutoRefreshTimer
 * launches a lifecycle-scoped loop that, while the fragment is resumed, sets
 * isReadyToRefreshNativeAd and calls that callback again, so the repeat requests a refreshed ad.
 * Pausing or losing connectivity cancels the loop and leaves the refresh flag set, and regaining
 * connectivity restarts it. canLoadNativeAd throttles every load using the shared last-populate
 * timestamp and the subscription state.
 */
package com.pelreno.lemuroid.app.mobile.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewbinding.ViewBinding
import com.foxcode.android.common.nointernet.callbacks.ConnectionCallback
import com.google.android.gms.ads.nativead.NativeAd
import com.pelreno.lemuroid.app.utils.AppConstants
import com.pelreno.lemuroid.app.utils.remote_config.AppKonfig
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import fxc.dev.fox_tracking.firebase.FirebaseScreenTracker
import fxc.dev.fox_tracking.tracking
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

abstract class BaseFragment<ViewBindingType : ViewBinding,
        ViewModelType : BaseViewModel> :
    Fragment(), ViewBindingHolder<ViewBindingType>, ConnectionCallback {

    private val viewBindingDelegate = ViewBindingHolderImpl<ViewBindingType>()

    protected abstract val viewModel: ViewModelType

    val binding: ViewBindingType get() = requireBinding()

    private var _mContext: Context? = null
    /**
     * A non-null view of the context captured in onAttach; requireNotNull throws if this is read
     * before attach or after onDetach.
     */
    protected val mContext: Context get() = requireNotNull(_mContext)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        _mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Hands the delegate the view lifecycle, not the fragment lifecycle, plus the class name;
        // no onBound callback is passed.
        return initBinding(
            binding = setupViewBinding(inflater, container),
            lifecycle = viewLifecycleOwner.lifecycle,
            className = this::class.simpleName,
            onBound = null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subclasses do their setup here, after the view and its binding exist.
        init(savedInstanceState)
    }

    /**
     * Starting only takes effect if a native ad load has already set loadNativeCallback, the user
     * is not subscribed and no loop is running.
     */
    override fun hasActiveConnection(hasActiveConnection: Boolean) {
        if (hasActiveConnection) {
            startNativeAutoRefreshTimer()
        } else {
            stopNativeAutoRefreshTimer()
        }
    }

    abstract fun init(savedInstanceState: Bundle?)

    override fun onResume() {
        super.onResume()
        // The simple class name is recorded as the last screen and sent as the tracked screen name
        // on every resume.
        Fox.tracking.lastScreenBeforeSubscription = javaClass.simpleName
        FirebaseScreenTracker.trackScreen(javaClass.simpleName)
    }

    override fun onPause() {
        super.onPause()
        // Stopping also sets isReadyToRefreshNativeAd, so the next load takes the refresh path
        // instead of reusing a preloaded ad.
        stopNativeAutoRefreshTimer()
    }

    override fun onDetach() {
        _mContext = null
        super.onDetach()
    }

    /**
     * Runs action directly when interstitials are disabled or the host is not an
     * AppCompatActivity; otherwise action runs from the ad's completion callback.
     */
    fun showInterstitialAds(action: () -> Unit) {
        if (AppKonfig.isShowInterstitialAd) {
            if (activity is AppCompatActivity) {
                Fox.ads.showInterAd(activity as AppCompatActivity) { action() }
            } else action()
        } else {
            action()
        }
    }

    private var nativeAutoRefreshJob: Job? = null
    var loadNativeCallback: (() -> Unit)? = null
    private var isReadyToRefreshNativeAd: Boolean = false
    private var lastTimeLoadBannerNativeAd = 0L
    private var isWaitingLoadNative: Boolean = false

    fun loadSingleNativeAd(
        viewNativeAd: LazyViewNativeAd,
        adId: Int,
        autoRefresh: Boolean = true
    ) {
        // Returns silently when throttled; for example, with a 30 s interval and the last ad shown
        // 10 s ago, the call is dropped.
        if (canLoadNativeAd().not()) return
        val checkSetupNative: (() -> Unit) = {
            if (autoRefresh) {
                startNativeAutoRefreshTimer()
            }
        }

        // Remembered so the refresh loop can repeat this exact load; on those repeats autoRefresh
        // takes its default of true.
        loadNativeCallback = { loadSingleNativeAd(viewNativeAd, adId) }

        // The flag is set by the timer loop or by stopNativeAutoRefreshTimer and cleared only
        // after a refreshed ad loads, so a failed refresh is retried as a refresh.
        if (isReadyToRefreshNativeAd) {
            Fox.ads.refreshNativeAd(
                adScreenId = adId,
                onAdLoaded = { nativeAd ->
                    preparePopulateNativeAdView(nativeAd, viewNativeAd)
                    checkSetupNative.invoke()
                    this.isReadyToRefreshNativeAd = false
                }, onAdFailedToLoad = {
                    this.isWaitingLoadNative = false
                }
            )
            return
        }

        //first load
        val nativeAd = Fox.ads.getPreloadNativeAdById(adId)
        // Uses a preloaded ad if there is one; otherwise it preloads one and populates the view
        // when it arrives.
        if (nativeAd != null) {
            preparePopulateNativeAdView(nativeAd, viewNativeAd)
            checkSetupNative.invoke()
        } else {
            Fox.ads.preloadNativeAd(adScreenId = adId, onAdLoaded = { nativeAd ->
                preparePopulateNativeAdView(nativeAd, viewNativeAd)
                checkSetupNative.invoke()
            }, onAdFailedToLoad = {
                this.isWaitingLoadNative = false
            })
        }
    }

    fun startNativeAutoRefreshTimer() {
        if (viewModel.isSubscribed) return
        // At most one loop runs; a second start while the job is active is ignored.
        if (nativeAutoRefreshJob?.isActive == true) return
        if (loadNativeCallback == null) return

        nativeAutoRefreshJob = lifecycleScope.launch {
            if (!isActive) return@launch
            // The first refresh waits a full interval after start, matching the throttle window in
            // canLoadNativeAd.
            delay(AppConstants.TIME_INTERVAL_LOAD_NATIVE_AD)

            while (true) {
                // Ticks that arrive while the fragment is not resumed are skipped, but the loop
                // keeps running.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
                    isReadyToRefreshNativeAd = true
                    loadNativeCallback?.invoke()
                }
                if (!isActive) return@launch
                delay(AppConstants.TIME_INTERVAL_LOAD_NATIVE_AD)
            }
        }
    }

    fun stopNativeAutoRefreshTimer() {
        nativeAutoRefreshJob?.cancel()
        nativeAutoRefreshJob = null
        isReadyToRefreshNativeAd = true
    }

    private fun canLoadNativeAd(): Boolean {
        // All three must hold: a full interval has passed since the last populate, the user is not
        // subscribed and no load is pending.
        return System.currentTimeMillis() - lastTimeLoadBannerNativeAd >= AppConstants.TIME_INTERVAL_LOAD_NATIVE_AD.inWholeMilliseconds
                && !viewModel.isSubscribed
                && !isWaitingLoadNative
    }

    private var nativeAd: NativeAd? = null
    private fun preparePopulateNativeAdView(nativeAd: NativeAd, viewNativeAd: LazyViewNativeAd) {
        // canLoadNativeAd compares against this timestamp, so every ad shown, whether preloaded or
        // refreshed, restarts the throttle window.
        lastTimeLoadBannerNativeAd = System.currentTimeMillis()
        viewNativeAd.populate(nativeAd)
    }

    override fun onDestroy() {
        super.onDestroy()
        nativeAd?.destroy()
    }

    override fun initBinding(
        binding: ViewBindingType,
        lifecycle: Lifecycle,
        className: String?,
        onBound: ((ViewBindingType) -> Unit)?
    ): View {
        // Binding storage and lookup live in ViewBindingHolderImpl; the binding property reads
        // through requireBinding here.
        return viewBindingDelegate.initBinding(binding, lifecycle, className, onBound)
    }

    override fun requireBinding(block: ((ViewBindingType) -> Unit)?): ViewBindingType {
        return viewBindingDelegate.requireBinding(block)
    }

    abstract fun setupViewBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBindingType

}
