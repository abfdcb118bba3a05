/*
 * Shows a native ad in an activity using one fixed set of ad ids from its properties.
 * `isNeedRefreshAd` makes `onResume` configure the ad once after creation and again only after
 * each `onStop`. `configNativeAd` stores a callback in `loadNativeCallback` and runs it. The
 * callback shows the first ready preloaded ad, trying high, then mid, then normal, then calls
 * `onAdLoaded` and starts auto-refresh; if none is ready, it loads `adIdNormal` directly.
 */
package com.pelreno.lemuroid.app.mobile.base

import android.os.Bundle
import androidx.core.view.isVisible
import androidx.lifecycle.asLiveData
import androidx.viewbinding.ViewBinding
import com.google.android.gms.ads.nativead.NativeAd
import com.pelreno.lemuroid.app.mobile.extensions.showShortToast
import com.pelreno.lemuroid.app.utils.PrefManager
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd

abstract class Native2FActivity<B : ViewBinding, VM : BaseViewModel> : BaseActivity<B, VM>() {

    abstract fun shouldShowNativeAd(): Boolean
    abstract val adIdNormal: Int
    abstract val nativeAdContainer: LazyViewNativeAd

    /**
     * Subclasses override these to add higher-priority preloaded slots; null skips that tier.
     */
    open val adIdHigh: Int? = null
    open val adIdMid: Int? = null

    /**
     * Starts true so the first `onResume` loads an ad.
     */
    var isNeedRefreshAd = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel.adFreeState.asLiveData().observe(this) { isAdFree ->
            nativeAdContainer.isVisible = !isAdFree && shouldShowNativeAd()
        }
    }

    override fun onResume() {
        super.onResume()
        // For example, a pause and resume without `onStop` keeps the flag false, so the current ad
        // stays; leaving and returning through `onStop` reloads it.
        if (isNeedRefreshAd) {
            isNeedRefreshAd = false
            configNativeAd()
        }
    }

    override fun onStop() {
        super.onStop()
        isNeedRefreshAd = true
    }

    private fun configNativeAd() {
        loadNativeCallback = {
            if (!viewModel.isSubscribed && shouldShowNativeAd()) {
                val availableNativeAd = getAvailableNativeAd()
                if (availableNativeAd != null) {
                    nativeAdContainer.populate(availableNativeAd)
                    // `onAdLoaded` is called here only when a preloaded ad is used, not on the
                    // fallback path.
                    onAdLoaded(availableNativeAd)
                    startNativeAutoRefreshTimer()
                } else {
                    loadSingleNative(nativeAdContainer, adIdNormal)
                }
            }
        }
        loadNativeCallback?.invoke()
    }

    // Returns the first preloaded ad available, trying high, then mid, then normal.
    private fun getAvailableNativeAd(): NativeAd? {
        // The open property is copied to a local so Kotlin can smart-cast it to non-null.
        val adIdHigh = adIdHigh
        if (adIdHigh != null) {
            val key = resources.getResourceEntryName(adIdHigh)
            if (Fox.ads.singleNativePreloadAdUtils.isAdAvailable(key)) {
                toastDebug("Show 2f ad")
                return Fox.ads.singleNativePreloadAdUtils.getNative2FAd(key)
            }
        }
        val adIdMid = adIdMid
        if (adIdMid != null) {
            val key = resources.getResourceEntryName(adIdMid)
            if (Fox.ads.singleNativePreloadAdUtils.isAdAvailable(key)) {
                toastDebug("Show mf ad")
                return Fox.ads.singleNativePreloadAdUtils.getNative2FAd(key)
            }
        }

        // The normal id is checked last, so null is returned only when no tier has a ready ad.
        val key = resources.getResourceEntryName(adIdNormal)
        if (Fox.ads.singleNativePreloadAdUtils.isAdAvailable(key)) {
            toastDebug("Show ap ad")
            return Fox.ads.singleNativePreloadAdUtils.getNative2FAd(key)
        }
        return null
    }

    private fun toastDebug(text: String) {
        if (PrefManager.debugToast2F) {
            showShortToast(text)
        }
    }
}
