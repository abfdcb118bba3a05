// Stand-in for the maker's billing library (fxc.dev.fox_billing): the billing manager over the Play Billing client
// (a stand-in here, which answers unpaid). It feeds the premium state in fxc.dev.common.
package fxc.dev.fox_billing.manager

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import fxc.dev.common.PremiumManager
import fxc.dev.fox_billing.constants.AbstractBillingConstants
import fxc.dev.fox_billing.extensions.biggestSubscriptionOfferDetailsToken
import fxc.dev.fox_billing.model.IAPProduct
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow

class BillingManager internal constructor() {
    private val client = BillingClient { responseCode, purchases -> onPurchasesUpdated(responseCode, purchases) }
    private var products: List<IAPProduct> = emptyList()
    private var constants: AbstractBillingConstants? = null
    private var ownedSubscriptions: List<Purchase> = emptyList()
    private var ownedInAppProducts: List<Purchase> = emptyList()

    private val _iapProductsFlow = MutableStateFlow<List<IAPProduct>>(emptyList())

    /** The configured products, each with its Play details once Play has answered for it. */
    val iapProductsFlow: StateFlow<List<IAPProduct>> = _iapProductsFlow.asStateFlow()

    private val _nonConsumePurchasesFlow = MutableSharedFlow<List<Purchase>>(extraBufferCapacity = 1)

    /** The purchases each successful purchase update reports (nothing here is ever consumed). */
    val nonConsumePurchasesFlow: SharedFlow<List<Purchase>> = _nonConsumePurchasesFlow.asSharedFlow()

    val isConnected: Boolean
        get() = client.isReady

    /** The configured products whose details, and so prices, are known. */
    val pricedProducts: List<IAPProduct>
        get() = _iapProductsFlow.value.filter { it.productDetails != null }

    internal val ownsSubscription: Boolean
        get() = ownedSubscriptions.isNotEmpty()

    internal val ownsMiniPackage: Boolean
        get() {
            val miniPackageId = constants?.BILLING_MINI_PACKAGE_PRODUCT_ID ?: return false
            return ownedInAppProducts.any { miniPackageId in it.products }
        }

    fun configure(products: List<IAPProduct>, constants: AbstractBillingConstants) {
        this.products = products
        this.constants = constants
        _iapProductsFlow.value = products
        client.startConnection { responseCode ->
            if (responseCode == BillingResponseCode.OK) {
                queryProductDetails()
                queryOwnedPurchases()
            }
        }
    }

    /** Opens Play's purchase screen for the product's base plan; the outcome arrives as a purchase update. */
    fun buyBasePlan(activity: Activity, product: IAPProduct) {
        val details = product.productDetails ?: return
        client.launchBillingFlow(activity, details, details.biggestSubscriptionOfferDetailsToken()?.offerToken)
    }

    private fun queryProductDetails() {
        val found = mutableMapOf<String, ProductDetails>()
        products.groupBy { it.type }.forEach { (type, typed) ->
            client.queryProductDetailsAsync(typed.map { it.id }, type.billingType) { responseCode, detailsList ->
                if (responseCode == BillingResponseCode.OK) {
                    detailsList.associateByTo(found) { it.productId }
                    _iapProductsFlow.value = products.map { it.copy(productDetails = found[it.id]) }
                }
            }
        }
    }

    private fun queryOwnedPurchases() {
        client.queryPurchasesAsync(ProductType.SUBS) { responseCode, purchases ->
            if (responseCode == BillingResponseCode.OK) {
                ownedSubscriptions = purchases
                PremiumManager.refresh()
            }
        }
        client.queryPurchasesAsync(ProductType.INAPP) { responseCode, purchases ->
            if (responseCode == BillingResponseCode.OK) {
                ownedInAppProducts = purchases
                PremiumManager.refresh()
            }
        }
    }

    private fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        // A cancelled or failed flow leaves the owned purchases as they were.
        if (responseCode != BillingResponseCode.OK || purchases == null) return
        queryOwnedPurchases()
        _nonConsumePurchasesFlow.tryEmit(purchases)
    }
}
