/*
 * Binds paged games to rows and clears a row's cover load and listeners when the row is recycled.
 * Each bind loads the cover through coverLoader and shows the subtitle from GameUtils. It hands
 * favourite changes and the context menu to gameInteractor together with the bound game. unbind
 * detaches the cover load and the favourite and menu listeners that bind attached.
 */
package com.pelreno.lemuroid.app.mobile.feature.systems.games

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.shared.GameContextMenuListener
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.shared.covers.CoverLoader
import com.pelreno.lemuroid.app.utils.games.GameUtils
import com.pelreno.lemuroid.databinding.ItemGameBySystemBinding
import com.pelreno.lemuroid.lib.library.db.entity.Game

/**
 * Rows of one system's games: cover, title, favourite toggle and context menu; a tap plays.
 */
class GameBySystemAdapter(
    private val context: Context,
    private val gameInteractor: GameInteractor,
    private val coverLoader: CoverLoader,
    private val onClick: (Game) -> Unit,
) : PagingDataAdapter<Game, GameBySystemAdapter.ViewHolder>(Game.DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemGameBySystemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A placeholder that is not loaded yet is left as it is.
        getItem(position)?.let { holder.bind(it) }
    }

    override fun onViewRecycled(holder: ViewHolder) {
        holder.unbind()
    }

    inner class ViewHolder(private val binding: ItemGameBySystemBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(game: Game) {
            coverLoader.loadCover(game, binding.ivGameCover)
            binding.tvGameName.text = game.title
            binding.tvGameBranch.text = GameUtils.getGameSubtitle(context, game)
            // Set before the listener is attached, so binding does not report a toggle.
            binding.tbFavorite.setOnCheckedChangeListener(null)
            binding.tbFavorite.isChecked = game.isFavorite
            binding.root.safeClickListener { onClick(game) }
            binding.ivOption.setOnCreateContextMenuListener(GameContextMenuListener(gameInteractor, game))
            // Reports the bound game and the new checked state.
            binding.tbFavorite.setOnCheckedChangeListener { _, isChecked ->
                gameInteractor.onFavoriteToggle(game, isChecked)
            }
        }

        fun unbind() {
            // Cancels a cover load still in flight, so it cannot land in this view after the view
            // shows another game, then clears the old image.
            coverLoader.cancelRequest(binding.ivGameCover)
            binding.ivGameCover.setImageDrawable(null)
            binding.root.setOnClickListener(null)
            binding.tbFavorite.setOnCheckedChangeListener(null)
            binding.ivOption.setOnCreateContextMenuListener(null)
        }
    }
}
