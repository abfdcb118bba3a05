/*
 * Shows a native ad in a fragment, picking one `AdConfig` from `adConfigs` by position. The
 * container's visibility follows the view model's ad-free state. The first call to
 * `configNativeAd` only records the position. Each later call, and each `onResume` once a position
 * is stored, builds `loadNativeCallback` and runs it. The callback shows a preloaded ad, trying
 * high, then mid, then normal, and starts the auto-refresh timer; if none is ready, it loads the
 * normal id directly.
 */
package com.pelreno.lemuroid.app.mobile.base

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.asLiveData
import androidx.viewbinding.ViewBinding
import com.google.android.gms.ads.nativead.NativeAd
import com.pelreno.lemuroid.app.mobile.extensions.showShortToast
import com.pelreno.lemuroid.app.utils.PrefManager
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd

abstract class MultiNative2FFragment<B : ViewBinding, V : BaseViewModel> : BaseFragment<B, V>() {

    abstract fun shouldShowNativeAd(): Boolean

    abstract fun shouldShowNativeAdHigh(): Boolean

    /**
     * The fields are resource ids whose entry names are the keys for preloaded ads; `adIdNormal`
     * is required because it is the last lookup and the fallback load.
     */
    data class AdConfig(
        val adIdNormal: Int,
        val adIdHigh: Int? = null,
        val adIdMid: Int? = null,
    )

    abstract val nativeAdContainer: LazyViewNativeAd
    abstract val adConfigs: List<AdConfig>
    /**
     * Stays null until the first `configNativeAd` call, so `onResume` does nothing before a
     * position is known.
     */
    private var pos: Int? = null

    override fun onResume() {
        super.onResume()
        // For example, `configNativeAd(1)` before resume only stores 1; the next `onResume` calls
        // `configNativeAd(1)` again, which now loads `adConfigs[1]`.
        pos?.let {
            configNativeAd(it)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Collected with the view lifecycle owner, so updates stop when the view is destroyed;
        // this only hides or shows the container and never loads an ad.
        viewModel.adFreeState.asLiveData().observe(viewLifecycleOwner) { isAdFree ->
            nativeAdContainer.isVisible = !isAdFree && shouldShowNativeAd()
        }
    }

    // The first call only records the position; later calls load the ad.
    fun configNativeAd(position: Int) {
        if (pos == null) {
            pos = position
            return
        }
        // Subscription and `shouldShowNativeAd` are checked each time the stored callback runs,
        // not when it is built.
        loadNativeCallback = {
            if (!viewModel.isSubscribed && shouldShowNativeAd()) {
                // An out-of-range position, such as -1 or `adConfigs.size`, shows nothing and
                // triggers no fallback load.
                if (position >= 0 && position < adConfigs.size) {
                    val currentConfig = adConfigs[position]
                    val availableNativeAd = getAvailableNativeAd(currentConfig)
                    if (availableNativeAd != null) {
                        nativeAdContainer.populate(availableNativeAd)
                        // The refresh timer is started only on the preloaded path.
                        startNativeAutoRefreshTimer()
                    } else {
                        Log.e("BBBBB", "load ad normal")
                        loadSingleNativeAd(nativeAdContainer, currentConfig.adIdNormal)
                    }
                }
            }
        }
        loadNativeCallback?.invoke()
    }

    // Returns the first preloaded ad available, trying high, then mid, then normal.
    private fun getAvailableNativeAd(config: AdConfig): NativeAd? {
        if (config.adIdHigh != null) {
            // `getResourceEntryName` throws `Resources.NotFoundException` for an id that does not
            // exist.
            val key = resources.getResourceEntryName(config.adIdHigh)
            if (Fox.ads.singleNativePreloadAdUtils.isAdAvailable(key)) {
                toastDebug("Show 2f ad")
                return Fox.ads.singleNativePreloadAdUtils.getNative2FAd(key)
            }
        }
        if (config.adIdMid != null) {
            val key = resources.getResourceEntryName(config.adIdMid)
            if (Fox.ads.singleNativePreloadAdUtils.isAdAvailable(key)) {
                toastDebug("Show mf ad")
                return Fox.ads.singleNativePreloadAdUtils.getNative2FAd(key)
            }
        }

        val key = resources.getResourceEntryName(config.adIdNormal)
        if (Fox.ads.singleNativePreloadAdUtils.isAdAvailable(key)) {
            toastDebug("Show ap ad")
            return Fox.ads.singleNativePreloadAdUtils.getNative2FAd(key)
        }
        return null
    }

    private fun toastDebug(text: String) {
        // Debug toasts appear only when this preference is on.
        if (PrefManager.debugToast2F) {
            showShortToast(text)
        }
    }
}
