/*
 * Shows paged game search results as cards, each with a cover, a title, a subtitle, a play button
 * and a favorite toggle. The PagingDataAdapter compares Game items with Game.DIFF_CALLBACK.
 * onCreateViewHolder inflates a card, onBindViewHolder fills it and onViewRecycled clears it, so a
 * reused card never keeps the previous game's cover or listeners. A play tap goes to onClickItem,
 * and a favorite change goes to gameInteractor.
 */
package com.pelreno.lemuroid.app.mobile.feature.search

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.shared.covers.CoverLoader
import com.pelreno.lemuroid.app.utils.games.GameUtils
import com.pelreno.lemuroid.databinding.ItemSearchGameBinding
import com.pelreno.lemuroid.lib.library.db.entity.Game

class SearchGameAdapter(
    private val context: Context,
    private val gameInteractor: GameInteractor,
    private val coverLoader: CoverLoader,
    private val onClickItem: (Game) -> Unit,
) : PagingDataAdapter<Game, SearchGameAdapter.ViewHolder>(Game.DIFF_CALLBACK) {
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemSearchGameBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
    ) = holder.bind(getItem(position), gameInteractor, coverLoader)

    override fun onViewRecycled(holder: ViewHolder) {
        // Cancels the pending cover load and drops the listeners, so a recycled card cannot show a
        // late cover or act for the game it used to hold.
        holder.unbind(coverLoader)
    }

    inner class ViewHolder(private val binding: ItemSearchGameBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(
            game: Game?,
            gameInteractor: GameInteractor,
            coverLoader: CoverLoader,
        ) {
            // A null placeholder leaves the card's views as they are.
            game?.let {
                binding.apply {
                    coverLoader.loadCover(game, ivGameCover)
                    tvGameName.text = game.title
                    tvGameBranch.text = GameUtils.getGameSubtitle(context, game)
                    // This is set while the toggle has no listener, because unbind cleared it.
                    // Restoring the saved state therefore does not call onFavoriteToggle.
                    // Attaching the listener first would report a toggle on every bind.
                    tbFavorite.isChecked = game.isFavorite
                    tvPlayGame.safeClickListener {
                        onClickItem(game)
                    }
                    tbFavorite.setOnCheckedChangeListener { _, isChecked ->
                        gameInteractor.onFavoriteToggle(game, isChecked)
                    }
                }
            }
        }

        fun unbind(coverLoader: CoverLoader) {
            binding.apply {
                coverLoader.cancelRequest(ivGameCover)
                // Clears the old cover so it does not flash before the new load finishes.
                ivGameCover.setImageDrawable(null)
                tbFavorite.setOnCheckedChangeListener(null)
                tvPlayGame.setOnClickListener(null)
            }
        }
    }
}
