package fxc.dev.fox_ads.nativeAd

import com.google.android.gms.ads.nativead.NativeAd

/**
 * Interleaves the native ads into the items: one ad after every step items, while ads remain.
 */
fun <T : Any> sufferList(items: List<T>, nativeAds: List<NativeAd>, step: Int): List<Any> {
    val ads = nativeAds.iterator()
    val result = mutableListOf<Any>()
    items.forEachIndexed { index, item ->
        result.add(item)
        if ((index + 1) % step == 0 && ads.hasNext()) {
            result.add(ads.next())
        }
    }
    return result
}
