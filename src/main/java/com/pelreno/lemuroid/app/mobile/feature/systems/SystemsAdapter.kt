/*
 * Lists game systems by title and reports the tapped system to onClick. Each bind sets the title
 * from the system's title resource and installs a new click listener that captures that system. A
 * recycled row therefore reports the system it now shows.
 */
package com.pelreno.lemuroid.app.mobile.feature.systems

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.databinding.ItemSystemBinding
import com.pelreno.lemuroid.lib.library.GameSystem

class SystemsAdapter(
    private val onClick: (GameSystem) -> Unit,
) : ListAdapter<GameSystem, SystemsAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemSystemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemSystemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(system: GameSystem) {
            binding.tvSystemName.setText(system.titleResId)
            binding.root.safeClickListener { onClick(system) }
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GameSystem>() {
            // Systems are matched by id, and contents are compared by id as well. A system that
            // keeps its id is therefore never rebound by a list update.
            override fun areItemsTheSame(oldItem: GameSystem, newItem: GameSystem) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: GameSystem, newItem: GameSystem) = oldItem.id == newItem.id
        }
    }
}
