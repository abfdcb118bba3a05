/*
 * Fills a NativeAdView with an ad's assets and registers them so that clicks and impressions are
 * attributed. setNativeAdLayout must run before the first populate, because the layout starts at 0
 * and inflating that resource id throws.
 */
package fxc.dev.fox_ads.nativeAd.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import com.pelreno.lemuroid.R

/**
 * A slot for a native ad. The ad layout (a NativeAdView) is inflated only when the first ad is
 * populated, and reused for later ones.
 */
class LazyViewNativeAd @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    @LayoutRes
    private var nativeAdLayout: Int = 0
    private var nativeAdView: NativeAdView? = null

    fun setNativeAdLayout(@LayoutRes layoutRes: Int) {
        // Setting the same layout again keeps the inflated view and the ad it shows.
        if (layoutRes == nativeAdLayout) return
        nativeAdLayout = layoutRes
        // A new layout replaces the inflated one at the next populate.
        removeAllViews()
        nativeAdView = null
    }

    fun populate(nativeAd: NativeAd) {
        val adView = nativeAdView ?: (LayoutInflater.from(context)
            .inflate(nativeAdLayout, this, false) as NativeAdView).also {
            addView(it)
            nativeAdView = it
        }

        // Each asset view is optional: when the layout lacks the id, findViewById gives null and
        // that asset is not registered with the ad view.
        adView.headlineView = adView.findViewById<TextView>(R.id.ad_headline)?.apply {
            text = nativeAd.headline
        }
        adView.bodyView = adView.findViewById<TextView>(R.id.ad_body)?.apply {
            text = nativeAd.body
            // A missing body or button turns INVISIBLE, keeping its space so the layout doesn't
            // shift, while a missing icon turns GONE and frees its space.
            visibility = if (nativeAd.body == null) View.INVISIBLE else View.VISIBLE
        }
        adView.callToActionView = adView.findViewById<TextView>(R.id.ad_call_to_action)?.apply {
            text = nativeAd.callToAction
            visibility = if (nativeAd.callToAction == null) View.INVISIBLE else View.VISIBLE
        }
        adView.iconView = adView.findViewById<ImageView>(R.id.ad_app_icon)?.apply {
            setImageDrawable(nativeAd.icon?.drawable)
            visibility = if (nativeAd.icon == null) View.GONE else View.VISIBLE
        }
        adView.mediaView = adView.findViewById<MediaView>(R.id.ad_media)?.apply {
            mediaContent = nativeAd.mediaContent
        }
        // setNativeAd comes last so the ad view registers the asset views assigned above.
        adView.setNativeAd(nativeAd)
    }
}
