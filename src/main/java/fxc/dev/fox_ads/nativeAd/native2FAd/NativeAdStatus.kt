package fxc.dev.fox_ads.nativeAd.native2FAd

/**
 * How often one preload tag was loaded, failed and shown.
 */
data class NativeAdStatus(
    val loaded: Int = 0,
    val failed: Int = 0,
    val showed: Int = 0,
) {
    fun increment(type: NativeAdStatusType): NativeAdStatus = when (type) {
        NativeAdStatusType.LOADED -> copy(loaded = loaded + 1)
        NativeAdStatusType.FAILED -> copy(failed = failed + 1)
        NativeAdStatusType.SHOWED -> copy(showed = showed + 1)
    }
}
