/*
 * Shows a native ad in a fragment unless the user is ad-free or the subclass declines, and picks
 * which ad unit to use. The adFreeState observer only toggles the container's visibility, while
 * configNativeAd decides whether to load, runs from both onViewCreated and onResume, and acts from
 * the second call on. getAvailableNativeAd checks preloaded ads in the order high, mid, normal.
 * When none of them is ready, a single ad is requested for the normal unit.
 */
package com.pelreno.lemuroid.app.mobile.base

import android.os.Bundle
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

abstract class Native2FFragment<B : ViewBinding, T : BaseViewModel> :
    BaseFragment<B, T>() {

    /**
     * Shared by both configNativeAd callers, so exactly one call, normally the onViewCreated one,
     * is ignored.
     */
    private var isFirstResume = true
    abstract fun shouldShowNativeAd(): Boolean
    open val adIdHigh: Int? = null
    open val adIdMid: Int? = null
    abstract val adIdNormal: Int

    abstract val nativeAdContainer: LazyViewNativeAd

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.adFreeState.asLiveData().observe(viewLifecycleOwner) {
            // Visible only when not ad-free and the subclass agrees; for example, adFree true
            // hides the ad even if shouldShowNativeAd returns true.
            nativeAdContainer.isVisible = !it && shouldShowNativeAd()
        }
        configNativeAd()
    }

    override fun onResume() {
        super.onResume()
        configNativeAd()
    }

    private fun configNativeAd() {
        // The first call (from onViewCreated) is skipped; loading starts on resume.
        if (isFirstResume) {
            isFirstResume = false
            return
        }
        // The loading logic is kept in loadNativeCallback and then run right away.
        loadNativeCallback = {
            if (!viewModel.isSubscribed) {
                if (shouldShowNativeAd()) {
                    getAvailableNativeAd()?.let {
                        nativeAdContainer.populate(it)
                        startNativeAutoRefreshTimer()
                    } ?: run {
                        loadSingleNativeAd(nativeAdContainer, adIdNormal)
                    }
                }
            }
        }
        loadNativeCallback?.invoke()
    }

    /**
     * Returns the first ready preloaded ad, with the optional ids tried first, or null when none
     * is ready.
     */
    private fun getAvailableNativeAd(): NativeAd? {
        adIdHigh?.let {
            // The preload store is keyed by the resource entry name, not by the numeric id.
            resources.getResourceEntryName(it).let { id ->
                if (Fox.ads.singleNativePreloadAdUtils.isAdAvailable(id)) {
                    toastDebug("Show 2f ad")
                    return Fox.ads.singleNativePreloadAdUtils.getNative2FAd(id)
                }
            }
        }
        adIdMid?.let {
            resources.getResourceEntryName(it).let { id ->
                if (Fox.ads.singleNativePreloadAdUtils.isAdAvailable(id)) {
                    toastDebug("Show mf ad")
                    return Fox.ads.singleNativePreloadAdUtils.getNative2FAd(id)
                }
            }
        }
        resources.getResourceEntryName(adIdNormal).let { id ->
            if (Fox.ads.singleNativePreloadAdUtils.isAdAvailable(id)) {
                toastDebug("Show ap ad")
                return Fox.ads.singleNativePreloadAdUtils.getNative2FAd(id)
            }
        }
        return null
    }

    private fun toastDebug(string: String) {
        // The toast appears only when the debugToast2F preference is set.
        if (PrefManager.debugToast2F) {
            showShortToast(string)
        }
    }

}
