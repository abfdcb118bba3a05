// Stand-in for the maker's billing library (fxc.dev.fox_billing): a configured product and its Play details.
package fxc.dev.fox_billing.model

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import fxc.dev.fox_billing.extensions.biggestPrice
import fxc.dev.fox_billing.extensions.biggestSubscriptionOfferDetailsToken

enum class IAPProductType(internal val billingType: String) {
    Subscription(BillingClient.ProductType.SUBS),
    InApp(BillingClient.ProductType.INAPP),
}

enum class IAPProductPeriods {
    Weekly,
    Monthly,
    Yearly,
}

/** [meValue] is the product's tracking token; [productDetails] is filled in by billing once Play knows the product. */
data class IAPProduct(
    val type: IAPProductType,
    val id: String,
    val meValue: String,
    val productDetails: ProductDetails? = null,
) {
    val productId: String
        get() = id

    /** True when an offer of the subscription starts with a free phase. */
    val hasFreeTrial: Boolean
        get() = productDetails?.subscriptionOfferDetails.orEmpty()
            .any { offer -> offer.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L } }
}

/** The billing period of the subscription's base plan, or null for an in-app product or unknown details. */
fun IAPProduct.periods(): IAPProductPeriods? =
    when (productDetails?.biggestSubscriptionOfferDetailsToken()?.biggestPrice()?.billingPeriod) {
        "P1W" -> IAPProductPeriods.Weekly
        "P1M" -> IAPProductPeriods.Monthly
        "P1Y" -> IAPProductPeriods.Yearly
        else -> null
    }
