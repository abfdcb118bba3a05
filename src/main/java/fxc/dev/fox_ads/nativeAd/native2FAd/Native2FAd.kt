package fxc.dev.fox_ads.nativeAd.native2FAd

import com.google.android.gms.ads.nativead.NativeAd

/**
 * One preloadable native ad slot: tagName is the key in the preload map, adId the unit id, and ad
 * the loaded ad while it waits to be handed out.
 */
data class Native2FAd(
    val tagName: String,
    val type: Native2FType,
    val adId: String,
    val autoReload: Boolean = false,
    var ad: NativeAd? = null,
) {
    constructor(
        adName: String,
        type: Native2FType,
        adUnitId: String,
        autoReloadWhenLoadFailed: Boolean,
    ) : this(tagName = adName, type = type, adId = adUnitId, autoReload = autoReloadWhenLoadFailed)
}
