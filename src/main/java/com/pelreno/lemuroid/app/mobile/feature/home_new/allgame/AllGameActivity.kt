/*
 * Shows a two-column grid of games, either the recent list or the discover list depending on the
 * "keyHome" extra, plus one native ad slot. An experiment flag puts the slot at the top or the
 * bottom, and it is hidden for ad-free users. Tapping a game goes through AppUtils.onGamePlay.
 * Game-screen results come back through onActivityResult to GameLaunchTaskHandler, and
 * subscription results come back through subscriptionResultLauncher to AppUtils.handleResultInapp.
 * The view model supplies both game lists, the ad-free state and the progress flag read by isBusy.
 */
package com.pelreno.lemuroid.app.mobile.feature.home_new.allgame

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.shared.covers.CoverLoader
import com.pelreno.lemuroid.app.shared.main.BusyActivity
import com.pelreno.lemuroid.app.shared.main.GameLaunchTaskHandler
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.common.coroutines.launchOnState
import com.pelreno.lemuroid.common.coroutines.safeLaunch
import com.pelreno.lemuroid.databinding.ActivityAllGameBinding
import com.pelreno.lemuroid.lib.library.db.entity.Game
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.sufferList
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import javax.inject.Inject
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class AllGameActivity :
    Hilt_AllGameActivity<ActivityAllGameBinding, AllGameVM>(),
    BusyActivity {
    @Inject
    lateinit var coverLoader: CoverLoader

    @Inject
    lateinit var gameInteractor: GameInteractor

    @Inject
    lateinit var gameLaunchTaskHandler: GameLaunchTaskHandler

    override val viewModel: AllGameVM by viewModels()

    /**
     * Lazy, so the injected gameInteractor and coverLoader are read only when initView first
     * touches the adapter, not when the activity is constructed.
     */
    private val allGameAdapter by lazy {
        AllGameAdapter(this, gameInteractor, coverLoader, ::onClick)
    }

    /**
     * Uses the same flag test as the visibility logic in bindVM, so the ad is loaded into the
     * container that is actually shown.
     */
    private val viewNativeAd: LazyViewNativeAd by lazy {
        if (ExperimentKonfig.isShowDiscoverNativeTop) binding.viewNativeTop else binding.viewNativeBottom
    }

    private fun onClick(game: Game) {
        AppUtils.onGamePlay(this, subscriptionResultLauncher, gameInteractor, game)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the ad is requested again each time the screen comes back to
        // the foreground.
        loadSingleNative(viewNativeAd, NativeAdConfig.nativeDiscoverConfig.second)
    }

    override fun init(savedInstanceState: Bundle?) {
        initView()
        initListener()
        bindVM()
    }

    private fun initView() {
        binding.apply {
            rvAllGame.adapter = allGameAdapter
            val gridLayoutManager = GridLayoutManager(this@AllGameActivity, 2)
            gridLayoutManager.spanSizeLookup =
                object : GridLayoutManager.SpanSizeLookup() {
                    // View type 0 takes one of the two columns. Any other type spans both, so it
                    // fills a whole row.
                    override fun getSpanSize(position: Int): Int =
                        if (rvAllGame.adapter?.getItemViewType(position) == 0) 1 else 2
                }
            rvAllGame.layoutManager = gridLayoutManager

            // The callback opens SubscriptionActivity through subscriptionResultLauncher, so its
            // result reaches handleResultInapp like a subscription started from a game tap.
            gameInteractor.set(this@AllGameActivity, saveState = false)
            gameInteractor.setCallback {
                lifecycleScope.launch {
                    subscriptionResultLauncher.launch(
                        Intent(
                            this@AllGameActivity,
                            SubscriptionActivity::class.java,
                        ),
                    )
                }
            }
            viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeDiscoverConfig.first)
        }
    }

    private fun initListener() {
        binding.apply {
            btnBack.safeClickListener {
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    private fun bindVM() =
        with(viewModel) {
            // A missing extra gives an empty string, which matches neither title. The header is
            // then blank and no game list is collected.
            val keyHome = intent.extras?.getString("keyHome") ?: ""
            binding.apply {
                tvHeader.text = keyHome
                // Compares against the localized resource text, so the caller must pass exactly
                // the same string for a list to load.
                if (keyHome == getString(R.string.recent_games)) {
                    this@AllGameActivity.launchOnState(Lifecycle.State.RESUMED) {
                        viewModel.recentGames.collect(RecentGamesCollector(this@AllGameActivity))
                    }
                } else if (keyHome == getString(R.string.discover_games)) {
                    this@AllGameActivity.launchOnState(Lifecycle.State.RESUMED) {
                        viewModel.discoverGames.collect(DiscoverGamesCollector(this@AllGameActivity))
                    }
                }
            }
            lifecycleScope.launch {
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    // With the flag on and not premium, only the top slot shows; with the flag off
                    // and not premium, only the bottom slot shows. When premium, both slots are
                    // GONE whatever the flag says.
                    adFreeState.collect { isPremium ->
                        binding.cvNativeTop.visibility =
                            if (ExperimentKonfig.isShowDiscoverNativeTop && !isPremium) View.VISIBLE else View.GONE
                        binding.cvNativeBottom.visibility =
                            if (ExperimentKonfig.isShowDiscoverNativeTop || isPremium) View.GONE else View.VISIBLE
                    }
                }
            }
        }

    override fun setupViewBinding(inflater: LayoutInflater) = ActivityAllGameBinding.inflate(inflater)

    /**
     * A progress value that is still null counts as not busy.
     */
    override fun isBusy(): Boolean = viewModel.displayProgress.value ?: false

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the game screen's result goes to handleGameFinish. Any other result only reaches
        // super.
        if (requestCode == GameInteractor.REQUEST_PLAY_GAME) {
            lifecycleScope.safeLaunch {
                gameLaunchTaskHandler.handleGameFinish(true, this@AllGameActivity, resultCode, data)
            }
        }
    }

    override fun activity(): AllGameActivity {
        return this
    }

    /**
     * Registered as a property initializer so registration happens while the activity is
     * constructed. The Activity Result API requires this to happen before the activity is started.
     */
    private val subscriptionResultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
        ) {
            lifecycleScope.launch {
                AppUtils.handleResultInapp(it, this@AllGameActivity)
            }
        }

    /**
     * Passes the discover list with an empty second list and step 4 to sufferList, then reverses
     * the result before submitting it. The grid therefore shows the games in the reverse of the
     * order sufferList returns.
     */
    private class DiscoverGamesCollector(
        private val activity: AllGameActivity,
    ) : FlowCollector<List<Game>> {
        override suspend fun emit(value: List<Game>) {
            activity.allGameAdapter.submitList(
                sufferList(value, emptyList(), step = 4).reversed(),
            )
        }
    }

    /**
     * Does exactly the same as DiscoverGamesCollector, but for the recent games flow. A change to
     * one collector has to be made in the other as well.
     */
    private class RecentGamesCollector(
        private val activity: AllGameActivity,
    ) : FlowCollector<List<Game>> {
        override suspend fun emit(value: List<Game>) {
            activity.allGameAdapter.submitList(
                sufferList(value, emptyList(), step = 4).reversed(),
            )
        }
    }
}
