/*
 * Declares the ad unit ids that an app must supply as a subclass; the ads manager reads each one
 * only when the matching ad starts loading, after configure has stored the subclass.
 */
package fxc.dev.fox_ads.constants

/**
 * The ad unit ids the app hands to AdsManager.configure.
 */
abstract class AbstractAdsConstants {
    abstract val ADMOB_NATIVE_ID: String
    abstract val ADMOB_INTERSTITIAL_ID: String
    abstract val ADMOB_INTERSTITIAL_BACKWARD_ID: String
    abstract val ADMOB_INTERSTITIAL_OPEN_FIRST_ID: String
    abstract val ADMOB_INTERSTITIAL_BACKGROUND_ID: String
    abstract val ADMOB_INTERSTITIAL_OPEN_FIRST_HIGH_ID: String
    abstract val ADMOB_INTERSTITIAL_OPEN_FIRST_HIGH_DUP_ID: String
    abstract val ADMOB_REWARDED_ID: String
    abstract val ADMOB_NATIVE_FULL_SCREEN_ID: String
}
