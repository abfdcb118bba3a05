package com.pelreno.lemuroid.app.utils

import fxc.dev.fox_tracking.adjust.IAdjustTokenConstants

/**
 * Adjust event tokens. The app's own tokens are not in the repository; these name the events.
 */
object AdjustTokenConstants : IAdjustTokenConstants {
    override val NATIVE_AD_CLICK = "native_ad_click"
    override val NATIVE_AD_IMPRESSION = "native_ad_impression"
}
