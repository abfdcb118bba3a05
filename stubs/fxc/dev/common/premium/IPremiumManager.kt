// Stand-in for the maker's common library (fxc.dev.common): the premium state that billing feeds.
package fxc.dev.common.premium

import kotlinx.coroutines.flow.StateFlow

interface IPremiumManager {
    /** True while the user owns any subscription, the ad-free package or the unlock by code. */
    val adFreeStateFlow: StateFlow<Boolean>

    /** True while the user owns a subscription or the unlock by code. */
    val subscribedStateFlow: StateFlow<Boolean>

    fun isSubscribed(): Boolean

    fun isAdFree(): Boolean

    fun updateUnlockByCodeState(unlocked: Boolean)
}
