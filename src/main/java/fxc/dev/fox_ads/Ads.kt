package fxc.dev.fox_ads

import fxc.dev.common.Fox

/**
 * The ads library's entry point on Fox.
 */
val Fox.ads: AdsManager
    get() = AdsManager.getInstance()
