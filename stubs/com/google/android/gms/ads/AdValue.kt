// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service cannot be reached here.
// What an ad earned, reported to an OnPaidEventListener.
package com.google.android.gms.ads

class AdValue(val valueMicros: Long, val currencyCode: String)

fun interface OnPaidEventListener {
    fun onPaidEvent(adValue: AdValue)
}
