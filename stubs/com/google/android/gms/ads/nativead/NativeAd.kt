// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead): the ad service cannot be reached here.
// The plain test ad the stand-in network fills every native request with. The NativeAdView it is set
// on reports its impression and its call-to-action clicks to the AdListener of its AdLoader; the impression also
// reports a paid event of zero USD (a test ad earns nothing) to the ad's paid listener.
package com.google.android.gms.ads.nativead

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener

class NativeAd internal constructor(adUnitId: String, private val adListener: AdListener?) {
    val headline: String? = "Test ad"
    val body: String? = "A plain stand-in ad for unit $adUnitId."
    val callToAction: String? = "Open"
    val icon: Image? = object : Image() {
        override val drawable: Drawable = ColorDrawable(Color.LTGRAY)
    }
    val mediaContent: MediaContent? = MediaContent()

    /** Stand-in only: true once destroy() has run, so tests can see it. */
    var isDestroyed = false
        private set
    private var onPaidEventListener: OnPaidEventListener? = null
    private var impressionRecorded = false

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        onPaidEventListener = listener
    }

    fun destroy() {
        isDestroyed = true
        onPaidEventListener = null
    }

    internal fun recordImpression() {
        if (impressionRecorded || isDestroyed) return
        impressionRecorded = true
        adListener?.onAdImpression()
        onPaidEventListener?.onPaidEvent(AdValue(0, "USD"))
    }

    internal fun recordClick() {
        if (!isDestroyed) adListener?.onAdClicked()
    }

    abstract class Image {
        abstract val drawable: Drawable?
    }

    fun interface OnNativeAdLoadedListener {
        fun onNativeAdLoaded(nativeAd: NativeAd)
    }
}
