// Stand-in for Google Mobile Ads (com.google.android.gms.ads): the ad service cannot be reached here.
// The errors an ad request or a full-screen ad reports.
package com.google.android.gms.ads

open class AdError(val code: Int, val message: String, val domain: String)

class LoadAdError(code: Int, message: String, domain: String) : AdError(code, message, domain)
