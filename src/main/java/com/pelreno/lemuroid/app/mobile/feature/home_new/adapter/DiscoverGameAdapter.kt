/*
 * Shows games as cards in a list diffed by Game.DIFF_CALLBACK. The companion create gives every
 * card the same interactor, cover loader and click lambda. bind fills a card and attaches its
 * listeners, and unbind releases them when RecyclerView recycles the card. The ViewHolder does not
 * depend on this adapter, so another adapter can build it.
 */
package com.pelreno.lemuroid.app.mobile.feature.home_new.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.shared.GameContextMenuListener
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.shared.covers.CoverLoader
import com.pelreno.lemuroid.app.utils.games.GameUtils
import com.pelreno.lemuroid.databinding.ItemGameDiscoverBinding
import com.pelreno.lemuroid.lib.library.db.entity.Game

/**
 * Game cards of the home discover grid: cover, title, favourite toggle and context menu.
 */
class DiscoverGameAdapter(
    private val gameInteractor: GameInteractor,
    private val coverLoader: CoverLoader,
    private val onClick: (Game) -> Unit,
) : ListAdapter<Game, DiscoverGameAdapter.ViewHolder>(Game.DIFF_CALLBACK) {

    /**
     * There is only one layout, so viewType is not read.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder.create(parent, gameInteractor, coverLoader, onClick)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    /**
     * Without this, a reused card could still receive the previous game's cover load and keep its
     * listeners until it is rebound.
     */
    override fun onViewRecycled(holder: ViewHolder) {
        holder.unbind()
    }

    /** A game card (item_game_discover); the full recent and discover lists (AllGameAdapter) use it too. */
    class ViewHolder(
        private val binding: ItemGameDiscoverBinding,
        private val gameInteractor: GameInteractor,
        private val coverLoader: CoverLoader,
        private val onClick: (Game) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Every bind replaces all listeners, so each closure captures the game for this position,
         * not one from an earlier bind.
         */
        fun bind(game: Game) {
            coverLoader.loadCover(game, binding.ivGameCover)
            binding.tvGameName.text = game.title
            binding.tvGameBranch.text = GameUtils.getGameSubtitle(itemView.context, game)
            // Set before the listener is attached, so binding does not report a toggle.
            binding.tbFavorite.setOnCheckedChangeListener(null)
            binding.tbFavorite.isChecked = game.isFavorite
            binding.root.safeClickListener { onClick(game) }
            binding.ivOption.setOnCreateContextMenuListener(GameContextMenuListener(gameInteractor, game))
            // This is attached last, after isChecked has been set, so onFavoriteToggle only
            // receives changes the user makes, with the new checked state.
            binding.tbFavorite.setOnCheckedChangeListener { _, isChecked ->
                gameInteractor.onFavoriteToggle(game, isChecked)
            }
        }

        fun unbind() {
            // The pending load is cancelled before the image is cleared, so a late result cannot
            // put a cover back on a recycled card.
            coverLoader.cancelRequest(binding.ivGameCover)
            binding.ivGameCover.setImageDrawable(null)
            binding.root.setOnClickListener(null)
            binding.tbFavorite.setOnCheckedChangeListener(null)
            binding.ivOption.setOnCreateContextMenuListener(null)
        }

        companion object {
            /**
             * attachToRoot is false because RecyclerView adds the item view itself.
             */
            fun create(parent: ViewGroup, gameInteractor: GameInteractor, coverLoader: CoverLoader, onClick: (Game) -> Unit) =
                ViewHolder(ItemGameDiscoverBinding.inflate(LayoutInflater.from(parent.context), parent, false), gameInteractor, coverLoader, onClick)
        }
    }
}
