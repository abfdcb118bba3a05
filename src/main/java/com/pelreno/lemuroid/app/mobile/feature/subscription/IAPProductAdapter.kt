/*
 * Renders purchasable plans for the subscription screen, each item a product paired with whether
 * it is the chosen one. Binding derives the plan title and the price unit from the product's
 * period and builds the price text from the billing product details. It checks the radio button
 * when the flag is true. Taps do not change selection here: they pass the item and its position to
 * onClick, so the caller has to submit a new list with updated flags for the check to move.
 */
package com.pelreno.lemuroid.app.mobile.feature.subscription

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.databinding.ItemIapProductBinding
import fxc.dev.fox_billing.extensions.biggestPrice
import fxc.dev.fox_billing.extensions.biggestSubscriptionOfferDetailsToken
import fxc.dev.fox_billing.model.IAPProduct
import fxc.dev.fox_billing.model.IAPProductPeriods
import fxc.dev.fox_billing.model.periods

/**
 * Product rows of (product, selected): plan name, price from the product details, the free-trial
 * note when the product has one. A tap reports the row and its position.
 */
class IAPProductAdapter(
    private val context: Context,
    private val onClick: (Pair<IAPProduct, Boolean>, Int) -> Unit,
) : ListAdapter<Pair<IAPProduct, Boolean>, IAPProductAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemIapProductBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemIapProductBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Pair<IAPProduct, Boolean>) {
            val (product, selected) = item
            // The period picks both the title and the unit below. Any period other than weekly,
            // monthly or yearly gets the remove-ads title and no unit.
            val period = product.periods()
            binding.tvName.text = context.getString(
                when (period) {
                    IAPProductPeriods.Weekly -> R.string.iap_plan_weekly
                    IAPProductPeriods.Monthly -> R.string.iap_plan_monthly
                    IAPProductPeriods.Yearly -> R.string.iap_plan_yearly
                    else -> R.string.iap_plan_remove_ads
                },
            )
            val price = product.formattedPrice()
            val unit = when (period) {
                IAPProductPeriods.Weekly -> context.getString(R.string.week)
                IAPProductPeriods.Monthly -> context.getString(R.string.month)
                IAPProductPeriods.Yearly -> context.getString(R.string.year)
                else -> null
            }
            // For example, a monthly plan priced 4.99 shows "4.99 / month" when the month string
            // reads month. A plan with no unit shows the price alone, which is empty when no price
            // is known.
            binding.tvPrice.text = if (unit != null) "$price / $unit" else price
            binding.tvTrial.isVisible = product.hasFreeTrial
            binding.rbSelected.isChecked = selected
            binding.root.isSelected = selected
            binding.root.safeClickListener {
                val position = bindingAdapterPosition
                // The item is read by position at tap time rather than captured at bind, so the
                // tap reports what the current list holds at that position.
                if (position != RecyclerView.NO_POSITION) {
                    onClick(getItem(position), position)
                }
            }
        }
    }

    /**
     * A subscription's price is its biggest offer's; an in-app product has its one-time price.
     */
    private fun IAPProduct.formattedPrice(): String {
        // A product whose details are not loaded shows an empty price.
        val details = productDetails ?: return ""
        // Each step of this chain may be null; falling through both offers gives an empty string.
        return details.biggestSubscriptionOfferDetailsToken()?.biggestPrice()?.formattedPrice
            ?: details.oneTimePurchaseOfferDetails?.formattedPrice
            ?: ""
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Pair<IAPProduct, Boolean>>() {
            // Rows are matched by product id, so a new selection flag updates a row in place
            // instead of replacing it.
            override fun areItemsTheSame(
                oldItem: Pair<IAPProduct, Boolean>,
                newItem: Pair<IAPProduct, Boolean>,
            ): Boolean = oldItem.first.productId == newItem.first.productId

            // Contents differ when the selection flag, the product details or the trial flag
            // changes, so toggling selection rebinds the row.
            override fun areContentsTheSame(
                oldItem: Pair<IAPProduct, Boolean>,
                newItem: Pair<IAPProduct, Boolean>,
            ): Boolean = oldItem.second == newItem.second &&
                oldItem.first.productDetails == newItem.first.productDetails &&
                oldItem.first.hasFreeTrial == newItem.first.hasFreeTrial
        }
    }
}
