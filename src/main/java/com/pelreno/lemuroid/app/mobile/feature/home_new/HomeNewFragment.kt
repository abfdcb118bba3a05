/*
 * Builds the home screen: a two-column grid of up to nine discover games, a native ad slot,
 * buttons that open the full game lists, a storage-folder picker and a demo-game card. init runs
 * initView, initListener and bindVM in that order, so the adapter and layout manager are attached
 * before any view-model output arrives. Drawing works in two steps: currentUIState is assigned,
 * then handleHomeUIState reads it. The handlers and the state are internal, so other code in the
 * module can drive them. Ad visibility follows the view model's adFreeState and a remote
 * experiment flag.
 */
package com.pelreno.lemuroid.app.mobile.feature.home_new

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.BaseFragment
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.feature.home_new.adapter.DiscoverGameAdapter
import com.pelreno.lemuroid.app.mobile.feature.home_new.allgame.AllGameActivity
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.shared.covers.CoverLoader
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.common.coroutines.launchOnState
import com.pelreno.lemuroid.common.displayDetailsSettingsScreen
import com.pelreno.lemuroid.common.kotlin.lazySequenceOf
import com.pelreno.lemuroid.databinding.FragmentHomeNewBinding
import com.pelreno.lemuroid.lib.library.db.entity.Game
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class HomeNewFragment : Hilt_HomeNewFragment<FragmentHomeNewBinding, HomeNewVM>() {
    @Inject
    lateinit var coverLoader: CoverLoader

    @Inject
    lateinit var gameInteractor: GameInteractor
    override val viewModel: HomeNewVM by viewModels()
    /**
     * Lazy because gameInteractor and coverLoader are lateinit injected fields, so building the
     * adapter during construction would read them before injection.
     */
    private val discoverGameAdapter by lazy {
        DiscoverGameAdapter(gameInteractor, coverLoader, ::onClick)
    }
    /**
     * Snapshot read by handleHomeUIState; it must be replaced before that handler is called, or
     * the handler redraws the previous state.
     */
    internal var currentUIState: HomeUIState = HomeUIState()

    /**
     * Registered as a property initializer because activity-result launchers must be registered
     * before the fragment reaches the started state.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            handleNotificationPermissionResponse(it)
        }

    override fun setupViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentHomeNewBinding =
        FragmentHomeNewBinding.inflate(inflater, container, false)

    override fun init(savedInstanceState: Bundle?) {
        initView()
        initListener()
        bindVM()
    }

    /**
     * Acts only when the host is a MainActivity, since it needs that activity's
     * subscriptionResultLauncher; under any other host a click does nothing.
     */
    private fun onClick(game: Game) {
        (activity as? MainActivity)?.let {
            AppUtils.onGamePlay(
                it,
                it.subscriptionResultLauncher,
                gameInteractor,
                game
            )
        }

    }

    private fun initView() {
        binding.rvDiscover.adapter = discoverGameAdapter
        binding.rvDiscover.layoutManager = GridLayoutManager(requireActivity(), 2)
        // The first value of the config pair picks the ad layout, and onResume loads the ad with
        // the second.
        viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeHomeConfig.first)
    }

    private fun initListener() {
        binding.tvSelect.safeClickListener { viewModel.launchAction(HomeAction.CHANGE_STORAGE_FOLDER) }

        // Both "more" buttons open AllGameActivity after the interstitial, passing the localized
        // section title under "keyHome". The context null check skips the launch if the fragment
        // has detached by the time the ad callback runs.
        binding.tvMoreRecent.safeClickListener {
            showInterstitialAds(
                {
                    context?.let {
                        it.startActivity(Intent(it, AllGameActivity::class.java).also { intent ->
                            intent.putExtra("keyHome", getString(R.string.recent_games))
                        })
                    }
                }
            )
        }

        binding.tvMoreDiscover.safeClickListener {
            showInterstitialAds(
                {
                    context?.let {
                        it.startActivity(Intent(it, AllGameActivity::class.java).also { intent ->
                            intent.putExtra("keyHome", getString(R.string.discover_games))
                        })
                    }
                }
            )
        }

        binding.layoutGameDemo.cslFakeGame.safeClickListener {
            (activity as? MainActivity)?.onGameDemoClick()
        }
    }

    private fun bindVM() = with(viewModel) {
        launchOnState(Lifecycle.State.RESUMED) {
            bindLaunchFirst(this@HomeNewFragment)
        }
        launchOnState(Lifecycle.State.RESUMED) {
            bindLaunchSecond(this@HomeNewFragment)
        }
        val owner = viewLifecycleOwner
        // Uses the view lifecycle and repeatOnLifecycle, so collection stops when the fragment
        // stops, restarts on start and never touches a destroyed binding.
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                adFreeState.collect {
                    // When the app is not ad-free, exactly one card shows; with the flag true the
                    // top card is visible and the bottom one hidden. When adFreeState emits true,
                    // both cards are hidden.
                    binding.cvNativeTop.isVisible = ExperimentKonfig.isShowHomeNativeTop && !it
                    binding.cvNativeBottom.isVisible = !ExperimentKonfig.isShowHomeNativeTop && !it
                }
            }
        }
    }

    internal fun handleHomeUIState() {
        val hasDiscoverGame = currentUIState.discoveryGames.isNotEmpty()
        binding.cslDiscoverGame.isVisible = hasDiscoverGame

        if (hasDiscoverGame) {
            binding.cslGameDemo.gone()
            // Keeps the first nine games and reverses them, so a list of 12 shows items 8 down to
            // 0. The callback scrolls to the top only after the diff has been applied.
            discoverGameAdapter.submitList(currentUIState.discoveryGames.take(9).reversed()) {
                binding.rvDiscover.smoothScrollToPosition(0)
            }
        }
    }

    private fun displayEmptyView(): Boolean = lazySequenceOf(
        { !currentUIState.loading },
        { currentUIState.recentGames.isEmpty() },
        { currentUIState.discoveryGames.isEmpty() },
    ).all { it }

    internal fun handleChangeStorageFolder() {
        (activity as? MainActivity)?.handleStorageFrameworkPickerLauncher()
    }

    internal fun handleNotificationPermissionRequest() {
        // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older versions
        // return without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return
        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun handleNotificationPermissionResponse(isGranted: Boolean) {
        // A denial sends the user to the app's details settings screen, where they can grant the
        // permission by hand.
        if (!isGranted) {
            requireContext().displayDetailsSettingsScreen()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume, because the user may have changed the permission in the
        // settings screen opened above.
        viewModel.updateNotificationPermission(AppUtils.isNotificationsPermissionGranted(requireActivity()))
        binding.rvDiscover.smoothScrollToPosition(0)
        loadSingleNativeAd(
            viewNativeAd,
            NativeAdConfig.nativeHomeConfig.second
        )
    }

    // The ad slot of the current binding, chosen from the remote experiment flag
    private val viewNativeAd
        get() = if (ExperimentKonfig.isShowHomeNativeTop) {
            // A getter, not a stored value, so each access returns the slot from the current
            // binding.
            binding.viewNativeTop
        } else {
            binding.viewNativeBottom
        }

}
