// Stand-in for the maker's common library (fxc.dev.common): `Fox.premium`, the premium state fed by billing.
package fxc.dev.common

import fxc.dev.common.premium.IPremiumManager
import fxc.dev.fox_billing.billing
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

val Fox.premium: IPremiumManager
    get() = PremiumManager

/**
 * Subscribed = billing reports an owned subscription, or the unlock by code is set.
 * Ad-free = subscribed, or billing reports the mini in-app package as owned.
 */
internal object PremiumManager : IPremiumManager {
    private val unlockedByCode = MutableStateFlow(false)
    private val subscribed = MutableStateFlow(false)
    private val adFree = MutableStateFlow(false)

    override val adFreeStateFlow: StateFlow<Boolean> = adFree.asStateFlow()
    override val subscribedStateFlow: StateFlow<Boolean> = subscribed.asStateFlow()

    init {
        refresh()
    }

    override fun isSubscribed(): Boolean = subscribed.value

    override fun isAdFree(): Boolean = adFree.value

    override fun updateUnlockByCodeState(unlocked: Boolean) {
        unlockedByCode.value = unlocked
        refresh()
    }

    /** Billing calls this whenever its owned purchases change; the state is read back from billing. */
    fun refresh() {
        val billing = Fox.billing
        val isSubscribed = unlockedByCode.value || billing.ownsSubscription
        subscribed.value = isSubscribed
        adFree.value = isSubscribed || billing.ownsMiniPackage
    }
}
