// Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger): Facebook can't be
// reached here. It keeps what the app logged instead of sending it.
package com.facebook.appevents

import android.content.Context
import android.os.Bundle
import java.math.BigDecimal
import java.util.Currency

class AppEventsLogger private constructor() {

    fun logEvent(eventName: String?) {
        // An event without a name is not sent.
        if (!eventName.isNullOrEmpty()) loggedEvents += eventName
    }

    fun logPurchase(purchaseAmount: BigDecimal, currency: Currency, parameters: Bundle?) {
        loggedPurchases += Triple(purchaseAmount, currency, parameters)
    }

    companion object {
        /** Event names logged so far by every logger, oldest first. */
        val loggedEvents = mutableListOf<String>()

        /** Purchases logged so far by every logger: amount, currency, parameters. */
        val loggedPurchases = mutableListOf<Triple<BigDecimal, Currency, Bundle?>>()

        @Suppress("UNUSED_PARAMETER")
        fun newLogger(context: Context): AppEventsLogger = AppEventsLogger()
    }
}
