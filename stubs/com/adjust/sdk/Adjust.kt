// Stand-in for the Adjust attribution SDK (com.adjust.sdk.Adjust): Adjust's servers can't be reached here.
// It keeps what the app tracked instead of sending it.
package com.adjust.sdk

object Adjust {
    /** Events tracked so far, oldest first. */
    val trackedEvents = mutableListOf<AdjustEvent>()

    /** Ad revenue tracked so far, oldest first. */
    val trackedAdRevenues = mutableListOf<AdjustAdRevenue>()

    fun trackEvent(event: AdjustEvent) {
        // An event without a token is not valid, so it is not sent.
        if (event.eventToken.isNotEmpty()) trackedEvents += event
    }

    fun trackAdRevenue(adRevenue: AdjustAdRevenue) {
        trackedAdRevenues += adRevenue
    }
}
