// Stand-in for Firebase Analytics (com.google.firebase.analytics): Firebase can't be reached here.
// `Firebase.analytics` gives the one instance, which keeps what the app logged instead of sending it.
package com.google.firebase.analytics

import android.os.Bundle
import com.google.firebase.Firebase

class FirebaseAnalytics internal constructor() {
    /** Events logged so far, oldest first: name and parameters. */
    val loggedEvents = mutableListOf<Pair<String, Bundle?>>()

    fun logEvent(name: String, params: Bundle?) {
        // An event without a name is not valid, so it is not sent.
        if (name.isNotEmpty()) loggedEvents += name to params
    }

    object Event {
        const val AD_IMPRESSION = "ad_impression"
        const val PURCHASE = "purchase"
        const val SCREEN_VIEW = "screen_view"
    }

    object Param {
        const val CURRENCY = "currency"
        const val SCREEN_NAME = "screen_name"
        const val VALUE = "value"
    }
}

private val analyticsInstance = FirebaseAnalytics()

val Firebase.analytics: FirebaseAnalytics
    get() = analyticsInstance
