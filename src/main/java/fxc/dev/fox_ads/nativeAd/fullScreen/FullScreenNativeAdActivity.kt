/*
 * Displays the native ad held by the full-screen utils, centered in a layout built in code, with a
 * close text button in the top end corner. The activity takes the ad out of the utils when it is
 * created and owns it from then on, destroying it along with itself.
 */
package fxc.dev.fox_ads.nativeAd.fullScreen

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import com.google.android.gms.ads.nativead.NativeAd
import com.pelreno.lemuroid.R
import fxc.dev.fox_ads.AdsManager
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd

/**
 * Shows the full-screen native ad with a close button; finishing returns to the launcher's caller.
 */
internal class FullScreenNativeAdActivity : ComponentActivity() {

    private var nativeAd: NativeAd? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // takeAd empties the utils, so a second onCreate, as on recreation, gets null unless
        // another ad has loaded since, and the activity then finishes at once.
        val ad = AdsManager.getInstance().fullScreenNativeAdUtils.takeAd()
        if (ad == null) {
            finish()
            return
        }
        nativeAd = ad
        val root = FrameLayout(this)
        root.setBackgroundResource(R.color.fox_ads_background)
        root.addView(
            LazyViewNativeAd(this).apply {
                setNativeAdLayout(R.layout.layout_large_native_ad_a)
                populate(ad)
            },
            FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER),
        )
        root.addView(
            TextView(this).apply {
                setText(R.string.fox_ads_close)
                setPadding(32, 32, 32, 32)
                setOnClickListener { finish() }
            },
            FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP or Gravity.END),
        )
        setContentView(root)
    }

    override fun onDestroy() {
        // The ad was moved out of the utils, so this activity is the only holder left to release
        // it.
        nativeAd?.destroy()
        super.onDestroy()
    }
}
