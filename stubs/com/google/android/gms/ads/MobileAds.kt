// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service cannot be reached here.
// SDK start-up: the stand-in network needs no set-up, so there is nothing to start.
package com.google.android.gms.ads

import android.content.Context

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {
    }
}
