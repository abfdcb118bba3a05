// Stand-in for the maker's billing library (fxc.dev.fox_billing): `Fox.billing`, over the Play Billing stand-in.
package fxc.dev.fox_billing

import fxc.dev.common.Fox
import fxc.dev.fox_billing.manager.BillingManager

private val billingManager by lazy { BillingManager() }

val Fox.billing: BillingManager
    get() = billingManager
