/*
 * Paged list adapter for game rows, each with a cover, title, subtitle, favourite toggle, click
 * action and context menu. Items are diffed with Game.DIFF_CALLBACK. The ViewHolder wires every
 * row to the shared GameInteractor and CoverLoader in bind. In unbind, called from onViewRecycled,
 * it undoes that wiring so a reused row keeps nothing from its earlier game.
 */
package com.pelreno.lemuroid.app.mobile.feature.favorites

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView

import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.shared.GameContextMenuListener
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.shared.covers.CoverLoader
import com.pelreno.lemuroid.app.utils.games.GameUtils
import com.pelreno.lemuroid.databinding.ItemGameDiscoverBinding
import com.pelreno.lemuroid.lib.library.db.entity.Game

class FavoritesAdapter(
    private val gameInteractor: GameInteractor,
    private val coverLoader: CoverLoader,
    private val onClickItem: (Game) -> Unit
) :
    PagingDataAdapter<Game, FavoritesAdapter.ViewHolder>(Game.DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemGameDiscoverBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getItem can return null for a paging placeholder, and bind handles that case.
        holder.bind(getItem(position), gameInteractor, coverLoader)
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.unbind(coverLoader)
    }

    /**
     * Declared inner so that bind can reach the adapter's onClickItem.
     */
    inner class ViewHolder(private val binding: ItemGameDiscoverBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(game: Game?, gameInteractor: GameInteractor, coverLoader: CoverLoader) {
            // A placeholder row returns early and leaves its views unchanged.
            if (game == null) return
            coverLoader.loadCover(game, binding.ivGameCover)
            binding.tvGameName.text = game.title
            binding.tvGameBranch.text = GameUtils.getGameSubtitle(itemView.context, game)
            // The checked-change listener is attached only after this, so setting the initial
            // state does not go through this game's listener.
            binding.tbFavorite.isChecked = game.isFavorite
            binding.root.safeClickListener { onClickItem(game) }
            binding.ivOption.setOnCreateContextMenuListener(GameContextMenuListener(gameInteractor, game))
            binding.tbFavorite.setOnCheckedChangeListener { _, isChecked ->
                gameInteractor.onFavoriteToggle(game, isChecked)
            }
        }

        /**
         * Cancels any pending cover load so a late result cannot land in a reused row. It then
         * clears the image and all three listeners.
         */
        fun unbind(coverLoader: CoverLoader) {
            coverLoader.cancelRequest(binding.ivGameCover)
            binding.ivGameCover.setImageDrawable(null)
            binding.root.setOnClickListener(null)
            binding.tbFavorite.setOnCheckedChangeListener(null)
            binding.ivOption.setOnCreateContextMenuListener(null)
        }

    }

}
