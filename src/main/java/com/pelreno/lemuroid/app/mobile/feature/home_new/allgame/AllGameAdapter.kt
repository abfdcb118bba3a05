package com.pelreno.lemuroid.app.mobile.feature.home_new.allgame

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.shared.GameContextMenuListener
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.shared.covers.CoverLoader
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.games.GameUtils
import com.pelreno.lemuroid.databinding.ItemAllGameNativeBinding
import com.pelreno.lemuroid.databinding.ItemGameDiscoverBinding
import com.pelreno.lemuroid.lib.library.db.entity.Game

/**
 * Game grid with the native ads that sufferList puts between the games. View type 0 is a game
 * cell; the other view type is an ad row spanning the grid.
 */
class AllGameAdapter(
    private val context: Context,
    private val gameInteractor: GameInteractor,
    private val coverLoader: CoverLoader,
    private val onClick: (Game) -> Unit,
) : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is Game) VIEW_TYPE_GAME else VIEW_TYPE_AD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == VIEW_TYPE_GAME) {
            GameViewHolder(ItemGameDiscoverBinding.inflate(inflater, parent, false))
        } else {
            AdViewHolder(ItemAllGameNativeBinding.inflate(inflater, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        when (holder) {
            is GameViewHolder -> holder.bind(item as Game)
            is AdViewHolder -> holder.bind(item as NativeAd)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is GameViewHolder) holder.unbind()
    }

    inner class GameViewHolder(private val binding: ItemGameDiscoverBinding) :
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
            binding.tbFavorite.setOnCheckedChangeListener { _, isChecked ->
                gameInteractor.onFavoriteToggle(game, isChecked)
            }
        }

        fun unbind() {
            coverLoader.cancelRequest(binding.ivGameCover)
            binding.ivGameCover.setImageDrawable(null)
            binding.root.setOnClickListener(null)
            binding.tbFavorite.setOnCheckedChangeListener(null)
            binding.ivOption.setOnCreateContextMenuListener(null)
        }
    }

    inner class AdViewHolder(private val binding: ItemAllGameNativeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            binding.viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeDiscoverConfig.first)
        }

        /** The row is hidden while the user is ad-free. */
        fun bind(nativeAd: NativeAd) {
            binding.root.isVisible = !AppUtils.isAdFree()
            binding.viewNativeAd.populate(nativeAd)
        }
    }

    companion object {
        private const val VIEW_TYPE_GAME = 0
        private const val VIEW_TYPE_AD = 1

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Any>() {
            override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean =
                if (oldItem is Game && newItem is Game) {
                    Game.DIFF_CALLBACK.areItemsTheSame(oldItem, newItem)
                } else {
                    oldItem === newItem
                }

            @SuppressLint("DiffUtilEquals")
            override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean =
                if (oldItem is Game && newItem is Game) {
                    Game.DIFF_CALLBACK.areContentsTheSame(oldItem, newItem)
                } else {
                    oldItem == newItem
                }
        }
    }
}
