/*
 * Shows rows of a name and a detail line, and keeps a set of ticked rows by adapter position.
 * Binding reads the set to check the box and mark the row selected. A tap flips the row's
 * membership and rebinds just that row. The set holds positions, not items, and lives only in this
 * adapter.
 */
package com.pelreno.lemuroid.app.mobile.feature.selection

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.databinding.ItemSelectionBinding

/**
 * Rows that the user ticks and unticks; any number may be ticked.
 */
class SelectionAdapter(
    private val context: Context,
) : ListAdapter<SelectionModel, SelectionAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Positions of ticked rows; it starts empty, so every row begins unticked.
     */
    private val selectedPositions = mutableSetOf<Int>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemSelectionBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position), position in selectedPositions)
    }

    inner class ViewHolder(private val binding: ItemSelectionBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: SelectionModel, selected: Boolean) {
            binding.tvName.setText(item.nameRes)
            binding.tvDetail.text = item.detail
            // An empty detail, the SelectionModel default, hides the line.
            binding.tvDetail.isVisible = item.detail.isNotEmpty()
            binding.cbSelected.isChecked = selected
            binding.root.isSelected = selected
            binding.root.safeClickListener {
                val position = bindingAdapterPosition
                // A holder being removed or not yet laid out has no position, so the tap is
                // ignored.
                if (position == RecyclerView.NO_POSITION) return@safeClickListener
                // remove returns false when the position was not ticked, so one tap ticks an
                // unticked row and unticks a ticked one.
                if (!selectedPositions.remove(position)) {
                    selectedPositions.add(position)
                }
                notifyItemChanged(position)
            }
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<SelectionModel>() {
            // Rows count as the same item when they share a name resource, while contents compare
            // the whole model, detail included.
            override fun areItemsTheSame(oldItem: SelectionModel, newItem: SelectionModel): Boolean =
                oldItem.nameRes == newItem.nameRes

            override fun areContentsTheSame(oldItem: SelectionModel, newItem: SelectionModel): Boolean =
                oldItem == newItem
        }
    }
}
