package com.pelreno.lemuroid.app.mobile.feature.systems.games

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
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
import com.pelreno.lemuroid.common.coroutines.launchOnState
import com.pelreno.lemuroid.common.coroutines.safeLaunch
import com.pelreno.lemuroid.databinding.ActivityGameBySystemBinding
import com.pelreno.lemuroid.lib.library.db.entity.Game
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import javax.inject.Inject
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Screen that lists the games of the systems named in the launching intent, and reports itself
 * busy while the view model's progress flag is set.
 */
@AndroidEntryPoint(BaseActivity::class)
class GameBySystemActivity : Hilt_GameBySystemActivity<ActivityGameBySystemBinding, GameBySystemVM>(),
    BusyActivity {

    @Inject lateinit var coverLoader: CoverLoader

    @Inject lateinit var gameInteractor: GameInteractor

    @Inject
    lateinit var gameLaunchTaskHandler: GameLaunchTaskHandler

    override val viewModel: GameBySystemVM by viewModels()


    /**
     * Built lazily so its first use in initView comes after Hilt has filled the injected fields;
     * an eager initializer would read lateinit fields before they are set.
     */
    private val gameBySystemAdapter: GameBySystemAdapter by lazy {
        GameBySystemAdapter(
            context = this,
            gameInteractor = gameInteractor,
            coverLoader = coverLoader,
            onClick = this::onClick
        )
    }

    /**
     * The top or bottom ad view is fixed on first access, so initView and onResume always work on
     * the same view, and it matches the container that bindVM makes visible.
     */
    private val viewNativeAd by lazy<LazyViewNativeAd> {
        if (ExperimentKonfig.isShowSystemsDevicesNativeTop)
            binding.viewNativeTop
        else binding.viewNativeBottom
    }

    /**
     * The launcher is passed along so that a subscription screen opened during the play flow
     * returns its result to subscriptionResultLauncher.
     */
    private fun onClick(game: Game) {
        AppUtils.onGamePlay(
            activity = this,
            launcher = subscriptionResultLauncher,
            gameInteractor = gameInteractor,
            game = game,
        )
    }

    /**
     * Registered as a property initializer because registerForActivityResult must be called before
     * the activity reaches STARTED.
     */
    private val subscriptionResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            lifecycleScope.launch {
                AppUtils.handleResultInapp(it, this@GameBySystemActivity)
            }
        }

    /**
     * The adapter is attached in initView before bindVM starts sending paged data to it, and
     * systemIds is set in bindVM.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initListeners()
        bindVM()
    }

    override fun onResume() {
        super.onResume()
        // The ad is reloaded on every resume with the second part of the config pair; the first
        // part sets the layout in initView.
        loadSingleNative(viewNativeAd, NativeAdConfig.nativeSystemsDevicesConfig.second)
    }

    private fun initView() {
        val extras = intent.extras
        // A missing "names" extra leaves the header empty instead of failing.
        val names = extras?.getString("names") ?: ""

        binding.tvHeader.text = names
        binding.rvGameBySystem.apply {
            adapter = gameBySystemAdapter
            layoutManager = LinearLayoutManager(this@GameBySystemActivity)
        }

        // Opens the subscription screen when the interactor asks for it.
        gameInteractor.apply {
            set(this@GameBySystemActivity, false)
            // The launch goes through lifecycleScope, so a callback that arrives after the
            // activity is destroyed is cancelled.
            setCallback {
                lifecycleScope.launch {
                    val intent = Intent(this@GameBySystemActivity, SubscriptionActivity::class.java)
                    subscriptionResultLauncher.launch(intent)
                }
            }
        }

        viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeSystemsDevicesConfig.first)

    }

    private fun initListeners() {
        binding.btnBack.safeClickListener{
            // Going through the dispatcher lets any registered back callbacks run before the
            // activity finishes.
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun bindVM() = with(viewModel) {
        launchOnState(Lifecycle.State.RESUMED) { bindResumedState() }
        // collectLatest cancels the previous submitData if a newer page stream arrives, and the
        // collection stops below STARTED.
        launchOnState(Lifecycle.State.STARTED) { games.collectLatest { gameBySystemAdapter.submitData(it) } }

        // A missing "dbNames" extra throws NullPointerException here, so callers must always
        // supply it.
        systemIds.value = intent.extras?.getStringArray("dbNames")!!.toList()

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                adFreeState.collect {
                    // The top container shows only with the top flag on and no ad-free state; for
                    // example, flag on and not ad-free gives top VISIBLE and bottom GONE, and flag
                    // off and not ad-free gives the reverse.
                    binding.cvNativeTop.visibility =
                        if (ExperimentKonfig.isShowSystemsDevicesNativeTop && !it) View.VISIBLE else View.GONE
                    // Ad-free makes both containers GONE, whatever the flag.
                    binding.cvNativeBottom.visibility =
                        if (ExperimentKonfig.isShowSystemsDevicesNativeTop || it) View.GONE else View.VISIBLE
                }
            }
        }
    }

    override fun isBusy(): Boolean {
        // A progress value that has not been set yet counts as not busy.
        return viewModel.displayProgress.value ?: false
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the game screen's result is routed to the game-finish handler; other results go to
        // super alone.
        if (requestCode == GameInteractor.REQUEST_PLAY_GAME) {
            // The handler is started in lifecycleScope, so it is cancelled if the activity is
            // destroyed before it completes.
            lifecycleScope.safeLaunch {
                gameLaunchTaskHandler.handleGameFinish(true, this@GameBySystemActivity, resultCode, data)
            }
        }
    }

    override fun setupViewBinding(inflater: LayoutInflater): ActivityGameBySystemBinding {
        // The binding is inflated here for BaseActivity, which uses it to supply the binding
        // property.
        return ActivityGameBySystemBinding.inflate(inflater)
    }

    override fun activity() = this
}
