/*
 * Names the three counters that NativeAdStatus.increment can bump.
 */
package fxc.dev.fox_ads.nativeAd.native2FAd

enum class NativeAdStatusType {
    LOADED,
    FAILED,
    SHOWED,
}
