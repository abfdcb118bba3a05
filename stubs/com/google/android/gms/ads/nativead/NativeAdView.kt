// Stand-in for Google Mobile Ads (com.google.android.gms.ads.nativead): the ad service cannot be reached here.
// The container a native ad is shown in: setting the ad records its impression, and a tap on the
// registered call-to-action view records a click.
package com.google.android.gms.ads.nativead

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class NativeAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    var headlineView: View? = null
    var bodyView: View? = null
    var callToActionView: View? = null
    var iconView: View? = null
    var mediaView: MediaView? = null

    fun setNativeAd(nativeAd: NativeAd) {
        callToActionView?.setOnClickListener { nativeAd.recordClick() }
        nativeAd.recordImpression()
    }
}
