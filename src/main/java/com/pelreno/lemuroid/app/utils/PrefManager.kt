/*
 * Keeps persistent boolean flags through Kotpref, which writes each property to shared preferences
 * on assignment and reads it on access.
 */
package com.pelreno.lemuroid.app.utils

import com.chibatching.kotpref.KotprefModel

object PrefManager : KotprefModel() {

    /**
     * No default given, so the value is false until first written.
     */
    var hadTrackFirstTimeOpen by booleanPref()
    var firstOpenApp by booleanPref(default = true)
    var hadReviewed by booleanPref(default = false)
    var canShowGuideDialog by booleanPref(default = true)
    var deleteFileGame by booleanPref(default = true)
    var isFirstImport by booleanPref(default = true)
    var isFirstContainAdClick by booleanPref(default = true)
    var isCanEditTime by booleanPref(default = false)
    /**
     * Takes its default positionally as false.
     */
    var debugToast2F by booleanPref(false)


}
