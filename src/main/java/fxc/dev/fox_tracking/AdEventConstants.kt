/*
 * Groups the event name constants for ad impressions and ad clicks, with one impression and click
 * pair for each ad format.
 */
package fxc.dev.fox_tracking

object AdEventConstants {
    const val BANNER_AD_IMPRESSION = ""
    const val BANNER_AD_CLICK = ""
    const val INTER_AD_IMPRESSION = ""
    const val INTER_AD_CLICK = ""
    const val NATIVE_AD_IMPRESSION = ""
    const val NATIVE_AD_CLICK = ""
    const val APP_OPEN_AD_IMPRESSION = ""
    const val APP_OPEN_AD_CLICK = ""
    const val REWARDED_AD_IMPRESSION = ""
    const val REWARDED_AD_CLICK = ""
}
