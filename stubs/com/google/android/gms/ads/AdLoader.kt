// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service cannot be reached here.
// Loads native ads from the stand-in network: each filled request hands a test NativeAd to the
// OnNativeAdLoadedListener, each failed one reports to the AdListener.
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions

class AdLoader private constructor(
    private val adUnitId: String,
    private val onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener?,
    private val adListener: AdListener?,
) {
    fun loadAd(adRequest: AdRequest) = loadAds(adRequest, 1)

    fun loadAds(adRequest: AdRequest, maxNumberOfAds: Int) {
        repeat(maxNumberOfAds) {
            StandInAdNetwork.request(
                adUnitId,
                onFilled = { onNativeAdLoaded?.onNativeAdLoaded(NativeAd(adUnitId, adListener)) },
                onFailed = { adListener?.onAdFailedToLoad(it) },
            )
        }
    }

    class Builder(context: Context, private val adUnitId: String) {
        private var onNativeAdLoaded: NativeAd.OnNativeAdLoadedListener? = null
        private var adListener: AdListener? = null

        fun forNativeAd(listener: NativeAd.OnNativeAdLoadedListener): Builder =
            apply { onNativeAdLoaded = listener }

        fun withAdListener(listener: AdListener): Builder = apply { adListener = listener }

        fun withNativeAdOptions(options: NativeAdOptions): Builder = this

        fun build(): AdLoader = AdLoader(adUnitId, onNativeAdLoaded, adListener)
    }
}
