/*
 * Shows the purchase screen: it lists the store products chosen by remote-config flags, tracks
 * which one the user has picked, starts the purchase, and closes with a result code once purchases
 * arrive or the user backs out. The billing manager's product flow is filtered and combined with a
 * selected-index state flow into (product, isSelected) pairs, which drive the adapter, the trial
 * banner and the Continue button's target. A second collector watches non-consumable purchases and
 * finishes the screen. A long press on the premium icon opens a numeric code dialog that can
 * change local flags or show native-ad load status.
 */
package com.pelreno.lemuroid.app.mobile.feature.subscription

import android.app.Activity
import android.os.Bundle
import android.text.InputType
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.extensions.invisible
import com.pelreno.lemuroid.app.mobile.extensions.openWebPage
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.extensions.visible
import com.pelreno.lemuroid.app.mobile.feature.intro.IntroActivity
import com.pelreno.lemuroid.app.utils.PrefManager
import com.pelreno.lemuroid.app.utils.remote_config.AppKonfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.ActivitySubscriptionBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.common.Fox
import fxc.dev.common.premium
import fxc.dev.fox_ads.ads
import fxc.dev.fox_billing.billing
import fxc.dev.fox_billing.manager.BillingManager
import fxc.dev.fox_billing.model.IAPProduct
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class SubscriptionActivity : Hilt_SubscriptionActivity<ActivitySubscriptionBinding, SubscriptionVM>() {
    /**
     * Mirrors the pair flagged as selected in the latest emission; Continue does nothing while it
     * is null.
     */
    private var selectedProduct: IAPProduct? = null

    override val viewModel: SubscriptionVM by viewModels()
    /**
     * A click only emits its position; the adapter's highlight comes back through the combined
     * flow, not from the click itself.
     */
    private val productAdapter by lazy(LazyThreadSafetyMode.NONE) {
        IAPProductAdapter(this) { _, position ->
            selectedIndexFlow.tryEmit(position)
        }
    }
    private val informationAdapter by lazy {
        IAPInformationAdapter(context = this)
    }
    /**
     * Starts at 0, so the first listed product is selected until the user or the mini-package rule
     * picks another; equal values are not re-emitted by a StateFlow.
     */
    private val selectedIndexFlow = MutableStateFlow(0)
    private val billingManager: BillingManager by lazy {
        Fox.billing
    }
    /**
     * Read from the launching intent on first use; it picks the exit animation in finish.
     */
    private val onSlideNext by lazy {
        intent.getBooleanExtra(IntroActivity.SLIDE_NEXT, false)
    }

    override fun init(savedInstanceState: Bundle?) {
        // With the sale-off dialog flag on, back closes at once; otherwise an interstitial is
        // shown first and the screen closes in its callback, in both cases with RESULT_CANCELED.
        onBackPressedDispatcher.addCallback {
            if (ExperimentKonfig.isShowDialogSaleOff) {
                finishActivityResult(false)
            } else {
                showInterstitialAds {
                    finishActivityResult(false)
                }
            }
        }
        initView()
        initListener()
        bindVM()
    }

    private fun initView() {
        binding.rvProduct.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = productAdapter
        }

        binding.vpInfo.apply {
            informationAdapter.submitList(
                listOf(
                    IAPInformation(getString(R.string.iap_info_1)),
                    IAPInformation(getString(R.string.iap_info_2)),
                    IAPInformation(getString(R.string.iap_info_3)),
                    IAPInformation(getString(R.string.iap_info_4)),
                ),
            )
            adapter = informationAdapter
        }
        // Attached after the pager has its adapter so the indicator can read the page count.
        binding.diInformation.attachTo(binding.vpInfo)

        // Set text for privacy & term

        val privacyPolicyText = SpannableString(this.getString(R.string.privacy_policy))
        // Underlines the whole label, from 0 to its full length.
        privacyPolicyText.setSpan(UnderlineSpan(), 0, privacyPolicyText.length, 0)

        val termOfUseText = SpannableString(this.getString(R.string.term_of_use))
        termOfUseText.setSpan(UnderlineSpan(), 0, termOfUseText.length, 0)
        binding.tvPrivacyPolicy.text = privacyPolicyText
        binding.tvTermOfUse.text = termOfUseText
    }

    private fun initListener() {
        binding.tvContinue.safeClickListener {
            this.selectedProduct?.let { product -> billingManager.buyBasePlan(this, product) }
        }

        binding.ivClose.safeClickListener {
            this.onBackPressedDispatcher.onBackPressed()
        }

        binding.tvPrivacyPolicy.safeClickListener {
            this.openWebPage(this.getString(R.string.privacy_policy_url)) { }
        }

        binding.tvTermOfUse.safeClickListener {
            this.openWebPage(this.getString(R.string.term_of_use_url)) { }
        }
        binding.ivPremiumAccess.setOnLongClickListener {
            this.showDialogInputBackDoorCode()
            return@setOnLongClickListener true
        }
    }

    private fun bindVM(): Job {
        // Make sure the view model is created
        viewModel
        val weekly = getString(R.string.billing_sub_weekly)
        val month = getString(R.string.billing_sub_month)
        // A remote value that is empty falls back to the bundled product id.
        val yearProductId = ExperimentKonfig.yearProductId
            .ifEmpty { getString(R.string.billing_sub_year) }

        val miniPackageId = ExperimentKonfig.miniPackageId.ifEmpty {
            getString(R.string.billing_inapp_mini_package)
        }

        // Order here is both the filter whitelist and, with the mini package on, the display
        // order. Example: mini on and not ad-free gives [mini, weekly, year]; month is skipped
        // because the branches are exclusive.
        val displayProductIds = buildList {
            if (ExperimentKonfig.isShowMiniPackage) {
                if (!Fox.premium.isAdFree()) {
                    add(miniPackageId)
                }
            } else if (AppKonfig.isShowMonth) {
                add(month)
            }

            if (AppKonfig.isShowWeek) {
                add(weekly)
            }

            if (AppKonfig.isShowYear) {
                add(yearProductId)
            }
        }

        val iapProductsFlow = billingManager.iapProductsFlow

        // Recomputes the list whenever the products or the selected index change.
        val productsFlow = combine(
            iapProductsFlow.map { list ->
                list.filter { it.productDetails != null && displayProductIds.contains(it.productId) }.also {
                    if (ExperimentKonfig.isShowMiniPackage) {
                        // Emitted before the sort, but only the count is used, so it points at the
                        // last item in display order. Example: three matches give index 2, which
                        // is the year product after sorting; an empty list gives -1 and nothing is
                        // selected.
                        selectedIndexFlow.tryEmit(it.size - 1) // Select the last item.
                    }
                }
            },
            selectedIndexFlow,
        ) { iapProductList, selectedIndex ->
            var iapList = iapProductList

            if (ExperimentKonfig.isShowMiniPackage) {
                // Sorts by position in the display-id list, since the store may return products in
                // another order.
                iapList = iapProductList.sortedBy { displayProductIds.indexOf(it.productId) }
            }
            iapList.mapIndexed { index, iapProduct ->
                return@mapIndexed iapProduct to (selectedIndex == index)
            }
        }
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                productsFlow.collect { iapProductList ->
                    val selectedProduct = iapProductList.find { it.second }?.first

                    // invisible keeps the banner's space so the layout does not jump between
                    // products.
                    if (selectedProduct != null && selectedProduct.hasFreeTrial) {
                        binding.llNoPayment.visible()
                    } else {
                        binding.llNoPayment.invisible()
                    }

                    this@SubscriptionActivity.selectedProduct = selectedProduct
                    // Each pair is copied so the adapter receives new pair objects on every
                    // emission; the products inside are the same instances.
                    productAdapter.submitList(iapProductList.map { it.copy() })
                    // The spinner and the loading text stay up for as long as the filtered list is
                    // empty, including when no product id matches.
                    binding.progressBar.visibility = if (iapProductList.isEmpty()) View.VISIBLE else View.GONE
                    binding.tvLoading.visibility = if (iapProductList.isNotEmpty()) View.GONE else View.VISIBLE
                }
            }
        }

        // Close the screen once non consume purchases arrive
        val purchasesFlow = billingManager.nonConsumePurchasesFlow.filter { it.isNotEmpty() }
        // Only this purchases collector's Job is returned; the product collector runs on its own
        // in lifecycleScope.
        return lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                purchasesFlow.collect {
                    // The result code comes from the subscription state at that moment, not from
                    // which product was bought.
                    finishActivityResult(Fox.premium.isSubscribed())
                }
            }
        }
    }

    /**
     * Creates a backdoor to unlock features without Google Play purchase.
     *
     * The backdoor now will be triggered when user long click on [binding.ivPremiumAccess].
     *
     * Accepted code:
     *
     * - 132778: Unlock premium by code.
     * - 987698: Unlock to edit time.
     * - 787878: Show the native ad load status.
     */
    private fun showDialogInputBackDoorCode() {
        // Numeric-only input; the codes are compared as exact strings.
        val inputCode = EditText(this).apply { inputType = InputType.TYPE_CLASS_NUMBER }
        AlertDialog.Builder(this).apply {
            setTitle("Input backdoor code:")
            setView(inputCode)
            setPositiveButton("OK") { _, _ ->
                val code = inputCode.text.toString()
                // The checks are independent ifs, and any other input closes the dialog without
                // effect.
                if (code == "132778") {
                    Fox.premium.updateUnlockByCodeState(true)
                    finishActivityResult(true)
                }

                if (code == "987698") {
                    PrefManager.isCanEditTime = true
                    // Closes with RESULT_CANCELED even though the flag was set.
                    finishActivityResult(false)
                }

                if (code == "787878") {
                    showDialog2FStatus()
                }
            }
            setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
            show()
        }
    }

    /**
     * Every exit path goes through here, so callers only ever see RESULT_OK or RESULT_CANCELED.
     */
    private fun finishActivityResult(isBillingSuccess: Boolean) {
        setResult(if (isBillingSuccess) Activity.RESULT_OK else Activity.RESULT_CANCELED)
        finish()
    }

    private fun showDialog2FStatus() {
        val nativeAdStatusMap = Fox.ads.singleNativePreloadAdUtils.getAllAdLoadStatus()
        if (nativeAdStatusMap.isEmpty()) {
            Toast.makeText(this, "No native ad status found.", Toast.LENGTH_SHORT).show()
        } else {
            // trim drops the trailing newline left by the last entry.
            val message = buildString {
                append("Native Ads Load Status:\n\n")
                nativeAdStatusMap.forEach { (key, status) ->
                    append("$key \u2192 $status\n")
                }
            }.trim()

            AlertDialog.Builder(this)
                .setTitle("2F Native Status")
                .setMessage(message)
                .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
                .show()
        }
    }

    override fun finish() {
        // The transition is overridden after super.finish() so it applies to this exit:
        // forward-style slide when launched as the next intro slide, backward slide otherwise.
        super.finish()
        if (onSlideNext) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left)
        } else {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right)
        }
    }

    override fun setupViewBinding(inflater: LayoutInflater): ActivitySubscriptionBinding {
        return ActivitySubscriptionBinding.inflate(inflater)
    }
}
