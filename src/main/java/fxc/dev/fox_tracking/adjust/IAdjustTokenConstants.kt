package fxc.dev.fox_tracking.adjust

/**
 * Adjust event tokens that the ad utils send with native ad clicks and impressions.
 */
interface IAdjustTokenConstants {
    val NATIVE_AD_CLICK: String
    val NATIVE_AD_IMPRESSION: String
}
