// Stand-in for the Google Mobile Ads network (com.google.android.gms.ads): the ad service cannot be reached here.
// Every request is answered asynchronously on the main looper: filled with a plain test ad, or failed
// with the error that `answer` returns. Only code in src/test changes `answer`.
package com.google.android.gms.ads

import android.os.Handler
import android.os.Looper

object StandInAdNetwork {
    /** Decides each request when it is made: null fills it with a test ad, an error fails it. */
    @Volatile
    var answer: (adUnitId: String) -> LoadAdError? = { null }

    internal fun request(adUnitId: String, onFilled: () -> Unit, onFailed: (LoadAdError) -> Unit) {
        val error = answer(adUnitId)
        Handler(Looper.getMainLooper()).post {
            if (error == null) onFilled() else onFailed(error)
        }
    }
}
