// Stand-in for Google Mobile Ads (com.google.android.gms.ads.interstitial): the ad service cannot be reached here.
// A full-screen test ad from the stand-in network. show() starts the stand-in AdActivity, which
// reports to fullScreenContentCallback when it is shown and when its close button dismisses it.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.StandInAdNetwork

class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        val id = nextId++
        shownAds[id] = this
        activity.startActivity(Intent(activity, AdActivity::class.java).putExtra(AdActivity.EXTRA_AD_ID, id))
    }

    companion object {
        private var nextId = 0
        private val shownAds = mutableMapOf<Int, InterstitialAd>()

        @JvmStatic
        fun load(context: Context, adUnitId: String, adRequest: AdRequest, loadCallback: InterstitialAdLoadCallback) {
            StandInAdNetwork.request(
                adUnitId,
                onFilled = { loadCallback.onAdLoaded(InterstitialAd()) },
                onFailed = { loadCallback.onAdFailedToLoad(it) },
            )
        }

        internal fun onShowed(id: Int) {
            shownAds[id]?.fullScreenContentCallback?.onAdShowedFullScreenContent()
        }

        internal fun onDismissed(id: Int) {
            shownAds.remove(id)?.fullScreenContentCallback?.onAdDismissedFullScreenContent()
        }
    }
}
