// Stand-in for the Play Billing client (com.android.billingclient.api): Google Play can't be reached here, and the
// stand-in answers unpaid. Every requested product exists, with a plain price by type and billing period (taken
// from the product id: "week", "year", otherwise a month); every purchase flow ends cancelled by the user, so
// nothing is ever bought; owned purchases come only from OwnedPurchaseStore, which app code never fills.
package com.android.billingclient.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.annotation.VisibleForTesting
import java.text.NumberFormat
import java.util.Locale

class BillingClient(private val purchasesUpdatedListener: PurchasesUpdatedListener) {
    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    var isReady = false
        private set

    fun startConnection(listener: BillingClientStateListener) {
        isReady = true
        OwnedPurchaseStore.clients += this
        listener.onBillingSetupFinished(BillingResponseCode.OK)
    }

    fun queryProductDetailsAsync(productIds: List<String>, productType: String, listener: ProductDetailsResponseListener) {
        listener.onProductDetailsResponse(BillingResponseCode.OK, productIds.map { productDetails(it, productType) })
    }

    fun queryPurchasesAsync(productType: String, listener: PurchasesResponseListener) {
        listener.onQueryPurchasesResponse(BillingResponseCode.OK, OwnedPurchaseStore.owned(productType))
    }

    /** The purchase screen: the user never pays here, so the flow ends cancelled and nothing is bought. */
    fun launchBillingFlow(activity: Activity, productDetails: ProductDetails, offerToken: String?): Int {
        Handler(Looper.getMainLooper()).post {
            purchasesUpdatedListener.onPurchasesUpdated(BillingResponseCode.USER_CANCELED, null)
        }
        return BillingResponseCode.OK
    }

    internal fun onOwnedPurchasesChanged(purchases: List<Purchase>) {
        purchasesUpdatedListener.onPurchasesUpdated(BillingResponseCode.OK, purchases)
    }

    private fun productDetails(productId: String, productType: String): ProductDetails {
        if (productType == ProductType.INAPP) {
            val micros = IN_APP_PRICE_MICROS
            return ProductDetails(productId, null,
                ProductDetails.OneTimePurchaseOfferDetails(formatPrice(micros), micros, CURRENCY))
        }
        val period = when {
            productId.contains("week", ignoreCase = true) -> "P1W"
            productId.contains("year", ignoreCase = true) -> "P1Y"
            else -> "P1M"
        }
        val micros = SUBSCRIPTION_PRICE_MICROS.getValue(period)
        val phase = ProductDetails.PricingPhase(formatPrice(micros), micros, CURRENCY, period)
        val basePlan = ProductDetails.SubscriptionOfferDetails("$productId:base", ProductDetails.PricingPhases(listOf(phase)))
        return ProductDetails(productId, listOf(basePlan), null)
    }

    private fun formatPrice(micros: Long): String =
        NumberFormat.getCurrencyInstance(Locale.US).format(micros / 1_000_000.0)

    private companion object {
        const val CURRENCY = "USD"
        const val IN_APP_PRICE_MICROS = 2_990_000L
        val SUBSCRIPTION_PRICE_MICROS = mapOf("P1W" to 4_990_000L, "P1M" to 9_990_000L, "P1Y" to 29_990_000L)
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?)
}

fun interface BillingClientStateListener {
    fun onBillingSetupFinished(responseCode: Int)
}

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(responseCode: Int, productDetailsList: List<ProductDetails>)
}

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(responseCode: Int, purchases: List<Purchase>)
}

/**
 * The Play account's owned purchases, by product type. It starts empty and no app code adds to it: only tests do,
 * to see the app paid. Connected clients hear of each change as a purchase update, as Play reports purchases
 * made outside the app.
 */
object OwnedPurchaseStore {
    private val purchasesByType = mutableMapOf<String, List<Purchase>>()
    internal val clients = linkedSetOf<BillingClient>()

    internal fun owned(productType: String): List<Purchase> = purchasesByType[productType].orEmpty()

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    fun add(productType: String, purchase: Purchase) {
        purchasesByType[productType] = owned(productType) + purchase
        clients.forEach { it.onOwnedPurchasesChanged(listOf(purchase)) }
    }

    @VisibleForTesting(otherwise = VisibleForTesting.NONE)
    fun clear() {
        purchasesByType.clear()
        clients.forEach { it.onOwnedPurchasesChanged(emptyList()) }
    }
}
