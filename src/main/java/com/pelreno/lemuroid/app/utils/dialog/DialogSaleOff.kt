/*
 * Shows a sale-off subscription offer as a dialog: it finds the billing product whose id matches
 * the billing_sub_sale_off string, shows its price next to a higher pre-discount price, and buys
 * its base plan on tap. The constructor's init inflates the binding before initView and bindVM use
 * it, so that order must stay. The observers in bindVM set iapProduct, which the purchase click
 * then reads. showDialog and dismiss set and clear Fox.ads.pendingShowAd around the dialog's
 * visible life.
 */
package com.pelreno.lemuroid.app.utils.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.asLiveData
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.extensions.showShortToast
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.databinding.DialogSaleOffBinding
import fxc.dev.common.Fox
import fxc.dev.common.premium
import fxc.dev.fox_ads.ads
import fxc.dev.fox_billing.billing
import fxc.dev.fox_billing.extensions.biggestPrice
import fxc.dev.fox_billing.extensions.biggestSubscriptionOfferDetailsToken
import fxc.dev.fox_billing.manager.BillingManager
import fxc.dev.fox_billing.model.IAPProduct
import fxc.dev.fox_billing.model.IAPProductPeriods
import fxc.dev.fox_billing.model.periods
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

class DialogSaleOff(private val context: Context) : Dialog(context) {
    private lateinit var binding: DialogSaleOffBinding
    private lateinit var countDownTimer: CountDownTimer
    private val billingManager: BillingManager by lazy { Fox.billing }
    /**
     * These initializers read billingManager, so the lazy Fox.billing lookup runs while the dialog
     * is being constructed.
     */
    private val isBillingClientConnectedFlow = MutableStateFlow(billingManager.isConnected)
    private val pricedProductsFlow = MutableStateFlow(billingManager.pricedProducts)
    private var iapProduct: IAPProduct? = null
    /**
     * Starts at 0, so the first showDialog call always passes the one-second gap check.
     */
    private var lastTimeShowed = 0L
    init {
        initDialog()
    }

    @SuppressLint("SetTextI18n")
    private fun initDialog() {
        binding = DialogSaleOffBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // Non-premium users get a full-height dialog; premium users get a window that wraps
            // its content vertically.
            setLayout(ConstraintLayout.LayoutParams.MATCH_PARENT, if(!AppUtils.isPremium()) ConstraintLayout.LayoutParams.MATCH_PARENT else WindowManager.LayoutParams.WRAP_CONTENT)
        }
        setCanceledOnTouchOutside(false)
        // Neither the back key nor an outside touch closes the dialog, so it closes only through
        // tvCancel, the subscription observer or an explicit dismiss call.
        setCancelable(false)
        initView()
        bindVM()
    }

    @SuppressLint("SetTextI18n")
    private fun initView() {
        // 24-hour countdown shown as hours, minutes and seconds
        countDownTimer = object : CountDownTimer(86400000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // For example, 3,725,400 ms gives 3725 s, which is 1 hour, 125 % 60 gives 5
                // seconds and 125 / 60 gives 2 minutes; the fields are not zero-padded.
                val totalSeconds = (millisUntilFinished / 1000).toInt()
                val hours = totalSeconds / 3600
                val minutes = (totalSeconds % 3600) / 60
                val seconds = totalSeconds % 60

                binding.tvHour.text = hours.toString()
                binding.tvMinus.text = minutes.toString()
                binding.tvSecond.text = seconds.toString()
            }

            override fun onFinish() {
            }
        }
        // The countdown starts when the dialog is built, not each time it is shown.
        countDownTimer.start()
        binding.tvCancel.safeClickListener {
            dismiss()
        }
        binding.cvDialog.safeClickListener {
            if (iapProduct != null) {
                // The cast throws ClassCastException if the dialog was built with a Context that
                // is not an Activity.
                billingManager.buyBasePlan(context as Activity, iapProduct!!)
            } else {
                context.showShortToast(context.getString(R.string.no_product_selected))
            }
        }
    }

    private fun bindVM() {
        (context as? LifecycleOwner)?.apply {
            pricedProductsFlow
                .map {
                    // Picks the first product whose id equals the sale-off resource string; null
                    // while no product matches.
                    it.firstOrNull { product ->
                        product.productId == context.getString(R.string.billing_sub_sale_off)
                    }
                }
                .asLiveData()
                .observe(this) {
                    // Null hides the price views and shows the progress bar and a waiting toast
                    // instead.
                    iapProduct = it
                    if (it != null) {
                        displayProductDetail(it)
                    } else {
                        context.showShortToast(context.getString(R.string.waiting_for_billing_connection))
                    }
                    binding.llPrice.visibility = if(it != null) View.VISIBLE else View.GONE
                    binding.tvFake.visibility = if(it != null) View.VISIBLE else View.GONE
                    binding.icVectorRed.visibility = if(it != null) View.VISIBLE else View.GONE
                    binding.progressBar.visibility = if(it != null) View.GONE else View.VISIBLE
                }
            isBillingClientConnectedFlow
                .asLiveData()
                .observe(this) {
                    if (!it) {
                        context.showShortToast(context.getString(R.string.waiting_for_billing_connection))
                    }
                }
            // The empty map discards the purchase list, so the observer fires only for non-empty
            // emissions, and it dismisses only once premium reports a subscription.
            billingManager.nonConsumePurchasesFlow
                .filter { it.isNotEmpty() }
                .map { }
                .asLiveData()
                .observe(this) {
                    if (Fox.premium.isSubscribed()) {
                        dismiss()
                    }
                }
        }
    }

    private fun displayProductDetail(iapProduct: IAPProduct) {
        val price = iapProduct.productDetails
            ?.biggestSubscriptionOfferDetailsToken()
            ?.biggestPrice()
        // With no offer price found, the price views keep their layout text.
        if (price != null) {
            binding.tvRealPrice.text = price.formattedPrice
            binding.tvDesc.text = context.getString(
                R.string.price_description,
                iapProduct.getTimePeriodPage()
            ).uppercase()
            // With a 4,990,000-micro USD weekly price, this reads "$9.98 / week" in a US locale.
            binding.tvFake.text = "${getRealPrice(
                price.priceCurrencyCode,
                price.priceAmountMicros.toDouble()
            )} / ${iapProduct.getTimePeriodPage().lowercase(Locale.getDefault())}"
        }
    }

    private fun IAPProduct.getTimePeriodPage(): String {
        // Any other period yields an empty string, leaving the description and struck label
        // without a period word.
        return when (this.periods()) {
            IAPProductPeriods.Weekly -> context.getString(R.string.week)
            IAPProductPeriods.Monthly -> context.getString(R.string.month)
            IAPProductPeriods.Yearly -> context.getString(R.string.year)
            else -> ""
        }
    }

    // Formats the price before the given percentage discount was applied
    private fun getRealPrice(currencyCode: String, priceAmountMicros: Double, discount: Int = 50): String {
        val formatter = NumberFormat.getCurrencyInstance(Locale.getDefault())
        formatter.currency = Currency.getInstance(currencyCode)
        // Fraction digits follow the currency, e.g. 2 for USD and 0 for JPY.
        formatter.minimumFractionDigits = Currency.getInstance(currencyCode).defaultFractionDigits
        formatter.maximumFractionDigits = Currency.getInstance(currencyCode).defaultFractionDigits
        // With 4,990,000 micros and discount 50: 4,990,000 × 100 / 50 / 1,000,000 = 9.98.
        return formatter.format(priceAmountMicros * 100 / (100 - discount) / 1_000_000)
    }

    override fun dismiss() {
        // Clears the flag that showDialog set.
        Fox.ads.pendingShowAd = false
        // Skips the cancel if the timer has not yet been assigned by initView.
        if (this::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        super.dismiss()
    }

    fun showDialog() {
        // Ignores calls within one second of the last show or while already showing, so repeated
        // taps do not show the dialog twice.
        if (System.currentTimeMillis() - lastTimeShowed >= 1000 && !isShowing) {
            lastTimeShowed = System.currentTimeMillis()
            Fox.ads.pendingShowAd = true
            show()
        }
    }
}
