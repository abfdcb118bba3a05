package com.pelreno.lemuroid.app.mobile.feature.subscription

/**
 * One information page of the subscription screen.
 */
data class IAPInformation(val text: String)
