// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service cannot be reached here.
// Callbacks of a shown full-screen ad (the stand-in's AdActivity).
package com.google.android.gms.ads

abstract class FullScreenContentCallback {
    open fun onAdShowedFullScreenContent() {}

    open fun onAdDismissedFullScreenContent() {}
}
