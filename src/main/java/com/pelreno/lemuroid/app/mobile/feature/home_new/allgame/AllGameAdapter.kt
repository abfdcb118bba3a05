/*
 * Lists Game and NativeAd items in one list typed as Any. The runtime type of each item picks the
 * view type, the holder and the diff rule. Game cells reuse DiscoverGameAdapter's ViewHolder, and
 * with it its bind and unbind. Ad rows get their layout when created and are filled on each bind.
 */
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
import com.pelreno.lemuroid.app.mobile.feature.home_new.adapter.DiscoverGameAdapter
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.shared.covers.CoverLoader
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.databinding.ItemAllGameNativeBinding
import com.pelreno.lemuroid.lib.library.db.entity.Game

/**
 * Game grid with the native ads that sufferList puts between the games. View type 0 is a game
 * cell, the home's game card; the other view type is an ad row spanning the grid. The cards read
 * the context from their own views, so [context] is not kept.
 */
class AllGameAdapter(
    context: Context,
    private val gameInteractor: GameInteractor,
    private val coverLoader: CoverLoader,
    private val onClick: (Game) -> Unit,
) : ListAdapter<Any, RecyclerView.ViewHolder>(DIFF_CALLBACK) {

    /**
     * Any item that is not a Game is treated as an ad. onBindViewHolder casts it to NativeAd, so
     * the list must hold only these two types, or a ClassCastException is thrown.
     */
    override fun getItemViewType(position: Int): Int =
        if (getItem(position) is Game) VIEW_TYPE_GAME else VIEW_TYPE_AD

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_GAME) {
            // The game holder gets the same interactor, cover loader and click lambda as on the
            // home grid.
            DiscoverGameAdapter.ViewHolder.create(parent, gameInteractor, coverLoader, onClick)
        } else {
            AdViewHolder(ItemAllGameNativeBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // Holder type and item type agree because both come from getItemViewType for the same
        // position.
        when (holder) {
            is DiscoverGameAdapter.ViewHolder -> holder.bind(item as Game)
            is AdViewHolder -> holder.bind(item as NativeAd)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // Ad holders have nothing to release here. Only game cards cancel cover loads and drop
        // listeners.
        if (holder is DiscoverGameAdapter.ViewHolder) holder.unbind()
    }

    inner class AdViewHolder(private val binding: ItemAllGameNativeBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            // The layout is set once per holder at creation, not on every bind.
            binding.viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeDiscoverConfig.first)
        }

        /** The row is hidden while the user is ad-free. */
        fun bind(nativeAd: NativeAd) {
            // Ad-free state is read on each bind. A change therefore shows only when the row is
            // bound again.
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
                    // Non-game items match only when they are the same instance, and a Game never
                    // matches an ad.
                    oldItem === newItem
                }

            // The lint check is suppressed because equals is called on Any. For ads this falls
            // back to NativeAd's own equals.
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
