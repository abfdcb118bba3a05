// Stand-in for the maker's billing library (fxc.dev.fox_billing): picking a subscription's base offer and price.
package fxc.dev.fox_billing.extensions

import com.android.billingclient.api.ProductDetails

/** The subscription offer whose full price is the biggest, i.e. the base plan rather than a discounted offer. */
fun ProductDetails.biggestSubscriptionOfferDetailsToken(): ProductDetails.SubscriptionOfferDetails? =
    subscriptionOfferDetails?.maxByOrNull { it.biggestPrice()?.priceAmountMicros ?: 0L }

/** The offer's most expensive pricing phase: the recurring full price after any trial or intro phase. */
fun ProductDetails.SubscriptionOfferDetails.biggestPrice(): ProductDetails.PricingPhase? =
    pricingPhases.pricingPhaseList.maxByOrNull { it.priceAmountMicros }
