/*
 * Shows a holiday sale built around one subscription product. The holiday extra picks one of four
 * layouts; any other value finishes before anything is shown. A 24-hour countdown is started on
 * every creation and cancelled in onDestroy. While the screen is started, the billing product flow
 * refreshes the stored product and its price. A tap on the root buys that product, and becoming
 * subscribed finishes the screen.
 */
package com.pelreno.lemuroid.app.mobile.feature.saleoff

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.IntentCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.extensions.showShortToast
import com.pelreno.lemuroid.databinding.SaleOffBlackFridayBinding
import com.pelreno.lemuroid.databinding.SaleOffChrismartBinding
import com.pelreno.lemuroid.databinding.SaleOffHalloweenBinding
import com.pelreno.lemuroid.databinding.SaleOffNewYearBinding
import fxc.dev.common.Fox
import fxc.dev.common.premium
import fxc.dev.fox_billing.billing
import fxc.dev.fox_billing.extensions.biggestPrice
import fxc.dev.fox_billing.extensions.biggestSubscriptionOfferDetailsToken
import fxc.dev.fox_billing.model.IAPProduct
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Holiday sale screen: the layout of the holiday given under "holiday_type", a 24-hour countdown
 * and the sale product's price, as in DialogSaleOff. A tap on the sale buys it, close finishes.
 */
class SaleOffHolidayActivity : AppCompatActivity() {

    /**
     * The timer is kept only so onDestroy can cancel it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Holds the latest sale product from the billing flow and is null until one with the sale id
     * arrives. The root click reads it.
     */
    private var iapProduct: IAPProduct? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or NONE extra reaches the else branch below, which finishes and returns before
        // setContentView.
        val type = IntentCompat.getSerializableExtra(intent, "holiday_type", HolidayType::class.java)
        // The four layouts share the ids used below.
        val binding = when (type) {
            HolidayType.HALLOWEEN -> SaleOffHalloweenBinding.inflate(layoutInflater)
            HolidayType.BLACK_FRIDAY -> SaleOffBlackFridayBinding.inflate(layoutInflater)
            HolidayType.CHRISTMAS -> SaleOffChrismartBinding.inflate(layoutInflater)
            HolidayType.NEW_YEAR -> SaleOffNewYearBinding.inflate(layoutInflater)
            else -> return finish()
        }
        // The four bindings share only a common supertype, so only root is used, and the views are
        // looked up by id.
        val root = binding.root
        setContentView(root)

        // requireViewById throws if an id is absent, so all four layouts must contain every id
        // looked up here.
        val tvHour = ViewCompat.requireViewById<TextView>(root, R.id.tvHour)
        val tvMinus = ViewCompat.requireViewById<TextView>(root, R.id.tvMinus)
        val tvSecond = ViewCompat.requireViewById<TextView>(root, R.id.tvSecond)
        val tvRealPrice = ViewCompat.requireViewById<TextView>(root, R.id.tvRealPrice)
        // 86400000 ms is 24 hours, ticking every second. For example, 5,025,000 ms left gives 5025
        // s, shown as 1, 23 and 45, without zero padding.
        countDownTimer = object : CountDownTimer(86400000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val totalSeconds = (millisUntilFinished / 1000).toInt()
                tvHour.text = (totalSeconds / 3600).toString()
                tvMinus.text = ((totalSeconds % 3600) / 60).toString()
                tvSecond.text = (totalSeconds % 60).toString()
            }

            // Nothing runs at the end, so the last tick's digits stay on screen.
            override fun onFinish() {
            }
        }.start()

        // No original price is known, so the struck-through price is not shown.
        ViewCompat.requireViewById<TextView>(root, R.id.tvFake).gone()
        ViewCompat.requireViewById<TextView>(root, R.id.tvCloseDialog).safeClickListener { finish() }
        root.safeClickListener {
            val product = iapProduct
            // A tap before the product flow has delivered the sale product shows a toast instead
            // of starting a purchase.
            if (product != null) {
                Fox.billing.buyBasePlan(this, product)
            } else {
                showShortToast(getString(R.string.no_product_selected))
            }
        }

        // The product id is resolved once, outside the collector.
        val saleOffId = getString(R.string.billing_sub_sale_off)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each emission replaces iapProduct, so a list without the sale id sets it back to
                // null. If any step of the price chain is null, the shown price stays as it was.
                Fox.billing.iapProductsFlow.collect { products ->
                    iapProduct = products.firstOrNull { it.productId == saleOffId }
                    iapProduct?.productDetails
                        ?.biggestSubscriptionOfferDetailsToken()
                        ?.biggestPrice()
                        ?.let { tvRealPrice.text = it.formattedPrice }
                }
            }
        }
        lifecycleScope.launch {
            // A purchase that makes the user subscribed ends the offer.
            Fox.premium.subscribedStateFlow.first { it }
            finish()
        }
    }

    override fun onDestroy() {
        // Cancelling stops ticks from writing to the views after the activity is destroyed.
        countDownTimer?.cancel()
        super.onDestroy()
    }
}
