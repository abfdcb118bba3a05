/*
 * Shows the user's favorite games in a paged two-column grid, with a demo game card when the list
 * is empty and a native ad in a top or bottom slot. On init the view is set up, the demo click is
 * wired, and two collectors start: one feeds paged favorites into the adapter, the other shows or
 * hides the ad containers from the ad-free state. The adapter's load-state listener decides
 * whether the demo card shows. onResume loads the ad into the slot picked by the experiment flag.
 * Game and demo clicks are handled only when the host is MainActivity.
 */
package com.pelreno.lemuroid.app.mobile.feature.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.paging.CombinedLoadStates
import androidx.paging.LoadState
import androidx.recyclerview.widget.GridLayoutManager
import com.pelreno.lemuroid.app.mobile.base.BaseFragment
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.extensions.visible
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.shared.covers.CoverLoader
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.common.coroutines.launchOnState
import com.pelreno.lemuroid.common.kotlin.lazySequenceOf
import com.pelreno.lemuroid.databinding.FragmentFavoriteBinding
import com.pelreno.lemuroid.lib.library.db.RetrogradeDatabase
import com.pelreno.lemuroid.lib.library.db.entity.Game
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class FavoritesFragment : Hilt_FavoritesFragment<FragmentFavoriteBinding, FavoritesViewModel>() {

    @Inject
    lateinit var coverLoader: CoverLoader

    @Inject
    lateinit var gameInteractor: GameInteractor

    @Inject
    lateinit var retrogradeDb: RetrogradeDatabase

    override val viewModel: FavoritesViewModel by viewModels()
    /**
     * Lazy, so the injected gameInteractor and coverLoader are already set when the adapter is
     * built. The listener reruns the empty check on every load-state change, passing the adapter's
     * item count at that moment.
     */
    private val favoritesAdapter: FavoritesAdapter by lazy {
        FavoritesAdapter(gameInteractor, coverLoader, ::onClick).apply {
            addLoadStateListener { loadState -> updateEmptyViewVisibility(loadState, itemCount) }
        }
    }
    /**
     * Chosen on each read from the current binding, using the same flag as the container
     * visibility in bindVM, so the ad loads into the container that can be visible. It reads
     * binding, so it may only be read while the view is bound.
     */
    private val viewNativeAd: LazyViewNativeAd
        get() = if (ExperimentKonfig.isShowFavoriteNativeTop)
            binding.viewNativeTop
        else binding.viewNativeBottom

    /**
     * Launching a game needs MainActivity's subscriptionResultLauncher, so under any other host
     * the click does nothing.
     */
    private fun onClick(game: Game) {
        val activity = activity as? MainActivity
        activity?.let {
            AppUtils.onGamePlay(it, it.subscriptionResultLauncher, gameInteractor, game)
        }
    }

    override fun setupViewBinding(
        inflater: LayoutInflater, container: ViewGroup?
    ): FragmentFavoriteBinding = FragmentFavoriteBinding.inflate(inflater, container, false)

    override fun init(savedInstanceState: Bundle?) {
        initView()
        initListener()
        bindVM()
    }

    /**
     * The ad is requested on every resume, not only the first, and always after initView has set
     * the ad layout.
     */
    override fun onResume() {
        super.onResume()
        loadSingleNativeAd(
            viewNativeAd,
            NativeAdConfig.nativeFavoriteConfig.second
        )
    }

    private fun initView() {
        binding.rvFavorite.apply {
            adapter = favoritesAdapter
            layoutManager = GridLayoutManager(context, 2)
        }
        binding.layoutGameDemo.cvGame.gone()
        binding.layoutGameDemo.cvFavorite.visible()
        // This must run before onResume loads the ad, so the chosen slot already uses the layout
        // from the first element of the favorites config.
        viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeFavoriteConfig.first)
    }

    private fun initListener() {
        binding.layoutGameDemo.cslFakeGame.safeClickListener {
            val activity = activity as? MainActivity
            activity?.onGameDemoClick()
        }
    }

    private fun bindVM(): Job = with(viewModel) {
        launchOnState(Lifecycle.State.STARTED) {
            // collectLatest lets newer paging data replace a submission that is still in progress.
            // launchOnState ties this collection to the STARTED state.
            getFavoritesData(retrogradeDb, coverLoader).collectLatest {
                favoritesAdapter.submitData(it)
            }
        }
        with(binding) {
            val owner = viewLifecycleOwner
            owner.lifecycleScope.launch {
                // Collection restarts each time the view reaches STARTED and is cancelled when it
                // stops, so container visibility is only changed while the view is live.
                owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // At most one container is visible. With the flag on and ads allowed only the
                    // top one shows, with the flag off and ads allowed only the bottom one shows,
                    // and ad-free hides both.
                    adFreeState.collect { isAdFree ->
                        cvNativeTop.visibility =
                            if (ExperimentKonfig.isShowFavoriteNativeTop && !isAdFree) View.VISIBLE else View.GONE
                        cvNativeBottom.visibility =
                            if (ExperimentKonfig.isShowFavoriteNativeTop || isAdFree) View.GONE else View.VISIBLE
                    }
                }
            }
        }
    }

    // The demo game is shown only once loading has finished and the list is empty.
    private fun updateEmptyViewVisibility(loadState: CombinedLoadStates, itemCount: Int) {
        // Sequence.all returns false at the first failing check. For example, a refresh still
        // Loading hides the demo card even when itemCount is 0.
        val isEmpty = lazySequenceOf(
            { loadState.source.refresh is LoadState.NotLoading },
            { loadState.append.endOfPaginationReached },
            { itemCount == 0 }
        ).all { it }
        binding.layoutGameDemo.cslFakeGame.isVisible = isEmpty
    }
}
