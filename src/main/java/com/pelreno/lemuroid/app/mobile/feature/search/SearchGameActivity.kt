/*
 * Shows paged search results from the game library and sends each row's play action through the
 * shared game launch helpers. Typed text goes into the view model's query. The resulting pages are
 * collected while the activity is started and handed to the adapter, and a newer stream replaces
 * an older one through collectLatest. A tap goes to AppUtils.onGamePlay with the subscription
 * launcher, and a finished game returns through onActivityResult, which hands it to the launch
 * task handler. The ad-free state decides which of the two native ad cards is visible, and the ad
 * is requested again on every resume.
 */
package com.pelreno.lemuroid.app.mobile.feature.search

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.pelreno.lemuroid.common.coroutines.safeLaunch
import com.pelreno.lemuroid.databinding.ActivitySearchGameBinding
import com.pelreno.lemuroid.lib.library.db.entity.Game
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Searches the library by title. A result's play and favourite buttons work as on the other
 * game lists.
 */
@AndroidEntryPoint(BaseActivity::class)
class SearchGameActivity : Hilt_SearchGameActivity<ActivitySearchGameBinding, SearchGameVM>(), BusyActivity {
    @Inject
    lateinit var coverLoader: CoverLoader

    @Inject
    lateinit var gameInteractor: GameInteractor

    @Inject
    lateinit var gameLaunchTaskHandler: GameLaunchTaskHandler

    override val viewModel: SearchGameVM by viewModels()

    /**
     * Lazy, so the adapter is built on first use in init, after injection has set gameInteractor
     * and coverLoader.
     */
    private val searchGameAdapter by lazy {
        SearchGameAdapter(this, gameInteractor, coverLoader, ::onClick)
    }

    /**
     * Picks the top or bottom ad view once, by the experiment flag. The same flag drives the card
     * visibility in init, so the view that loads the ad and the card that is shown stay the same
     * side.
     */
    private val viewNativeAd: LazyViewNativeAd by lazy {
        if (ExperimentKonfig.isShowSearchNativeTop) binding.viewNativeTop else binding.viewNativeBottom
    }

    /**
     * Registered as a field initializer, because result launchers must be registered before the
     * activity is started. Each result goes to AppUtils.handleResultInapp in a coroutine.
     */
    private val subscriptionResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            lifecycleScope.launch {
                AppUtils.handleResultInapp(it, this@SearchGameActivity)
            }
        }

    override fun setupViewBinding(inflater: LayoutInflater): ActivitySearchGameBinding =
        ActivitySearchGameBinding.inflate(inflater)

    override fun init(savedInstanceState: Bundle?) {
        binding.rvSearch.adapter = searchGameAdapter
        binding.rvSearch.layoutManager = LinearLayoutManager(this)
        // The first value of the config pair sets the layout here; the second is what onResume
        // passes to loadSingleNative.
        viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeSearchConfig.first)

        gameInteractor.set(this, false)
        // When the interactor invokes this callback, the subscription screen opens through the
        // launcher, so its result also reaches handleResultInapp.
        gameInteractor.setCallback {
            lifecycleScope.launch {
                subscriptionResultLauncher.launch(Intent(this@SearchGameActivity, SubscriptionActivity::class.java))
            }
        }

        binding.btnBack.safeClickListener { onBackPressedDispatcher.onBackPressed() }
        // A null Editable becomes an empty query, which the view model searches like any other
        // text.
        binding.etSearch.doAfterTextChanged { viewModel.query.value = it?.toString().orEmpty() }

        // repeatOnLifecycle cancels both collectors when the activity stops and starts them again
        // on start. The games collector needs its own launch because the ad-free collect below
        // suspends this block.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // collectLatest cancels a pending submitData when newer PagingData arrives, so
                    // an older query's pages do not hold up the new one.
                    viewModel.games.collectLatest { searchGameAdapter.submitData(it) }
                }
                // At most one card is visible, and none while ad-free. With the flag on only the
                // top card can show, and with it off only the bottom one.
                viewModel.adFreeState.collect { isAdFree ->
                    binding.cvNativeTop.isVisible = ExperimentKonfig.isShowSearchNativeTop && !isAdFree
                    binding.cvNativeBottom.isVisible = !ExperimentKonfig.isShowSearchNativeTop && !isAdFree
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only once in init.
        loadSingleNative(viewNativeAd, NativeAdConfig.nativeSearchConfig.second)
    }

    private fun onClick(game: Game) {
        AppUtils.onGamePlay(this, subscriptionResultLauncher, gameInteractor, game)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results of a game launch are handled here; other request codes go to super alone.
        if (requestCode == GameInteractor.REQUEST_PLAY_GAME) {
            lifecycleScope.safeLaunch {
                gameLaunchTaskHandler.handleGameFinish(true, this@SearchGameActivity, resultCode, data)
            }
        }
    }

    /**
     * A null progress value, before the LiveData has emitted, counts as not busy.
     */
    override fun isBusy(): Boolean = viewModel.displayProgress.value ?: false

    override fun activity(): SearchGameActivity = this
}
