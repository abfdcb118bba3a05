/*
 * Checks how owned purchases drive Fox.premium through the BillingClient shown here. setUp
 * configures the weekly subscription and the mini package and asserts that the user starts neither
 * subscribed nor ad-free. The tests add purchases with OwnedPurchaseStore.add, which reports each
 * one to the connected clients as a purchase update. tearDown clears the store so the next test
 * starts empty. A purchase flow through Fox.billing ends cancelled by the user, so it reports no
 * purchase and leaves premium off.
 */
package fxc.dev.fox_billing

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.android.billingclient.api.BillingClient.ProductType
import com.android.billingclient.api.OwnedPurchaseStore
import com.android.billingclient.api.Purchase
import fxc.dev.common.Fox
import fxc.dev.common.premium
import fxc.dev.fox_billing.constants.AbstractBillingConstants
import fxc.dev.fox_billing.model.IAPProduct
import fxc.dev.fox_billing.model.IAPProductType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PremiumBillingTest {
    private val weekly = IAPProduct(type = IAPProductType.Subscription, id = "test_sub_weekly", meValue = "w")
    private val mini = IAPProduct(type = IAPProductType.InApp, id = "test_mini_package", meValue = "m")

    @Before
    fun setUp() {
        Fox.billing.configure(
            listOf(weekly, mini),
            object : AbstractBillingConstants() {
                override val BILLING_MINI_PACKAGE_PRODUCT_ID = "test_mini_package"
            },
        )
        assertFalse(Fox.premium.isSubscribed())
        assertFalse(Fox.premium.isAdFree())
    }

    @After
    fun tearDown() = OwnedPurchaseStore.clear()

    @Test
    fun ownedSubscriptionMakesSubscribedAndAdFree() {
        // add delivers the update to the listener directly, so the asserts that follow need no
        // looper idle.
        OwnedPurchaseStore.add(ProductType.SUBS, Purchase(listOf(weekly.id), "t1"))

        assertTrue(Fox.premium.isSubscribed())
        assertTrue(Fox.premium.subscribedStateFlow.value)
        assertTrue(Fox.premium.isAdFree())
    }

    @Test
    fun onlyTheMiniPackageMakesAdFreeWithoutSubscribing() {
        // An in-app purchase of any other product does not grant ad-free access.
        OwnedPurchaseStore.add(ProductType.INAPP, Purchase(listOf("other_in_app"), "t1"))
        assertFalse(Fox.premium.isAdFree())

        OwnedPurchaseStore.add(ProductType.INAPP, Purchase(listOf(mini.id), "t2"))
        assertTrue(Fox.premium.isAdFree())
        assertTrue(Fox.premium.adFreeStateFlow.value)
        assertFalse(Fox.premium.isSubscribed())
    }

    @Test
    fun purchaseThroughTheStandInEndsNotBought() {
        // The id contains "week", so the product is priced as a P1W subscription at 4,990,000
        // micros, shown as $4.99.
        val product = Fox.billing.pricedProducts.single { it.productId == weekly.id }
        val reported = mutableListOf<List<Purchase>>()
        // An Unconfined collector records each emission as soon as it happens.
        val watch = Fox.billing.nonConsumePurchasesFlow.onEach { reported += it }
            .launchIn(CoroutineScope(Dispatchers.Unconfined))

        Fox.billing.buyBasePlan(Robolectric.buildActivity(Activity::class.java).setup().get(), product)
        // The user-cancelled update is posted to the main looper, so it is delivered here, before
        // the collector is cancelled.
        shadowOf(Looper.getMainLooper()).idle()
        watch.cancel()

        // The cancelled flow emitted no list on nonConsumePurchasesFlow.
        assertEquals(emptyList<List<Purchase>>(), reported)
        assertFalse(Fox.premium.isSubscribed())
        assertFalse(Fox.premium.isAdFree())
    }
}
