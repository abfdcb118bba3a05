package com.pelreno.lemuroid.app.mobile.feature.time_zone

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.databinding.ItemTimeZoneBinding
import java.util.Locale
import java.util.TimeZone
import kotlin.math.abs

/**
 * Rows of (time-zone id, selected), shown as "(GMT+07:00) Asia/Bangkok".
 */
class TimeZoneAdapter(
    private val context: Context,
    private val onClick: (String) -> Unit,
) : ListAdapter<Pair<String, Boolean>, TimeZoneAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemTimeZoneBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemTimeZoneBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Pair<String, Boolean>) {
            val (id, selected) = item
            binding.tvName.text = "(${gmtOffset(id)}) ${id.replace('_', ' ')}"
            binding.rbSelected.isChecked = selected
            binding.root.isSelected = selected
            binding.root.safeClickListener {
                onClick(id)
            }
        }
    }

    private fun gmtOffset(id: String): String {
        val offsetMinutes = TimeZone.getTimeZone(id).rawOffset / 60_000
        val sign = if (offsetMinutes < 0) '-' else '+'
        return String.format(Locale.US, "GMT%c%02d:%02d", sign, abs(offsetMinutes) / 60, abs(offsetMinutes) % 60)
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Pair<String, Boolean>>() {
            override fun areItemsTheSame(oldItem: Pair<String, Boolean>, newItem: Pair<String, Boolean>): Boolean =
                oldItem.first == newItem.first

            override fun areContentsTheSame(oldItem: Pair<String, Boolean>, newItem: Pair<String, Boolean>): Boolean =
                oldItem == newItem
        }
    }
}
