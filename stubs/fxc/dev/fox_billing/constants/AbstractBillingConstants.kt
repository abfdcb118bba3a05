// Stand-in for the maker's billing library (fxc.dev.fox_billing): the ids the app supplies to billing.
package fxc.dev.fox_billing.constants

abstract class AbstractBillingConstants {
    /** The in-app package that removes ads without a subscription. */
    abstract val BILLING_MINI_PACKAGE_PRODUCT_ID: String
}
