package com.pelreno.lemuroid.app.utils

import kotlin.time.Duration.Companion.seconds

object AppConstants {
    /**
     * Least time between two loads of a screen's native ad, and the period of its auto refresh.
     */
    val TIME_INTERVAL_LOAD_NATIVE_AD = 15.seconds
}
