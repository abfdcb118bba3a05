/*
 * Shows languages as rows of (language, selected) pairs, each with a flag, a name and a radio
 * button. A tap reports the row's language through onClick. Rows are matched by language code, so
 * a selection change rebinds rows in place instead of replacing them.
 */
package com.pelreno.lemuroid.app.mobile.feature.language

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.databinding.ItemLanguageBinding

/**
 * Rows of (language, selected).
 */
class LanguageAdapter(
    private val context: Context,
    private val onClick: (LanguageModel) -> Unit,
) : ListAdapter<Pair<LanguageModel, Boolean>, LanguageAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * The layout is inflated with the adapter's own context rather than the parent's.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemLanguageBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(private val binding: ItemLanguageBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Pair<LanguageModel, Boolean>) {
            val (language, selected) = item
            binding.ivFlag.setImageResource(language.flagRes)
            binding.tvName.setText(language.nameRes)
            binding.rbSelected.isChecked = selected
            // The root's selected state mirrors the radio button.
            binding.root.isSelected = selected
            // The listener is replaced on every bind, so it reports the language currently bound
            // to the row.
            binding.root.safeClickListener {
                onClick(language)
            }
        }
    }

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Pair<LanguageModel, Boolean>>() {
            override fun areItemsTheSame(
                oldItem: Pair<LanguageModel, Boolean>,
                newItem: Pair<LanguageModel, Boolean>,
            ): Boolean = oldItem.first.code == newItem.first.code

            override fun areContentsTheSame(
                oldItem: Pair<LanguageModel, Boolean>,
                newItem: Pair<LanguageModel, Boolean>,
            ): Boolean = oldItem == newItem
        }
    }
}
