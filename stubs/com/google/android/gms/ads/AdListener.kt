// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service cannot be reached here.
// Callbacks of an ad loaded through AdLoader.
package com.google.android.gms.ads

abstract class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) {}

    open fun onAdClicked() {}

    open fun onAdImpression() {}
}
