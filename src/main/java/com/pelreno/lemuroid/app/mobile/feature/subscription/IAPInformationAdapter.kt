/*
 * Binds each IAPInformation text into one inflated row. Identity and contents both use data-class
 * equality. Two pages with the same text therefore count as the same item, and a changed text is
 * treated as a removal plus an insertion rather than an update.
 */
package com.pelreno.lemuroid.app.mobile.feature.subscription

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelreno.lemuroid.databinding.ItemIapInformationBinding

/**
 * The information pages of the subscription screen, one text per page.
 */
class IAPInformationAdapter(
    private val context: Context,
) : ListAdapter<IAPInformation, IAPInformationAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Inflates with the constructor context rather than the parent's, and without attaching, since
     * RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemIapInformationBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.tvInformation.text = getItem(position).text
    }

    class ViewHolder(val binding: ItemIapInformationBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<IAPInformation>() {
            override fun areItemsTheSame(oldItem: IAPInformation, newItem: IAPInformation): Boolean =
                oldItem == newItem

            override fun areContentsTheSame(oldItem: IAPInformation, newItem: IAPInformation): Boolean =
                oldItem == newItem
        }
    }
}
