package fxc.dev.fox_ads.nativeAd.native2FAd

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

/**
 * Price tiers of the preloaded native ads, highest floor first: 2F (high floor), MF (mid floor),
 * then the all-price unit. delayAfterLoad is the wait after a tier's loads are sent before the next
 * tier's are, so the higher floors get the first answers.
 */
enum class Native2FType(val delayAfterLoad: Duration) {
    NATIVE_2F(1.seconds),
    NATIVE_MF(1.seconds),
    NATIVE_ALL_PRICE(Duration.ZERO),
}
