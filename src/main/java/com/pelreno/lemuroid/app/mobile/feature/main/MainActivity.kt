/*
 * Hosts the main screen: a four-page view pager switched by a bottom navigation bar, a title that
 * follows the selected page, and toolbar buttons for help, premium, sync, search and adding games.
 * Importing games runs as a chain of activity results. An OK result from the import screen opens
 * the storage picker. An OK result from the picker stores the selected count and a baseline game
 * count in the view model, raises showDialogCountGame and schedules a library sync, and the
 * dirScan observer reports the outcome once scanning ends. Finished game sessions return through
 * onActivityResult, and one-time prompts are gated by preferences or remote config.
 */
package com.pelreno.lemuroid.app.mobile.feature.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.addCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.killApp
import com.pelreno.lemuroid.app.mobile.extensions.linkToChPlay
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.extensions.setTextColorGradient
import com.pelreno.lemuroid.app.mobile.extensions.showLongToast
import com.pelreno.lemuroid.app.mobile.feature.guide.GuideActivity
import com.pelreno.lemuroid.app.mobile.feature.importgame.ImportGameActivity
import com.pelreno.lemuroid.app.mobile.feature.search.SearchGameActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.shared.library.LibraryIndexScheduler
import com.pelreno.lemuroid.app.shared.main.BusyActivity
import com.pelreno.lemuroid.app.shared.main.GameLaunchTaskHandler
import com.pelreno.lemuroid.app.shared.savesync.SaveSyncWork
import com.pelreno.lemuroid.app.shared.settings.StorageFrameworkPickerLauncher
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.PrefManager
import com.pelreno.lemuroid.app.utils.dialog.DialogReInstall
import com.pelreno.lemuroid.app.utils.dialog.ExitAppDialog
import com.pelreno.lemuroid.app.utils.dialog.GuideDialog
import com.pelreno.lemuroid.app.utils.remote_config.AppKonfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.common.coroutines.safeLaunch
import com.pelreno.lemuroid.databinding.ActivityMainBinding
import com.pelreno.lemuroid.lib.savesync.SaveSyncManager
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.common.Fox
import fxc.dev.common.utils.inAppReview.InAppReviewListener
import fxc.dev.common.utils.inAppReview.showInAppReview
import fxc.dev.common.utils.inAppUpdate.checkInAppUpdate
import fxc.dev.fox_ads.ads
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import startup.checks.StartupChecker
import resume.hooks.ResumeProcessor

@AndroidEntryPoint(BaseActivity::class)
class MainActivity : Hilt_MainActivity<ActivityMainBinding, MainViewModel>(), BusyActivity {

    private var currentPageItem: Int = 0
    override val viewModel: MainViewModel by viewModels()
    /**
     * Built on first access in initView; LazyThreadSafetyMode.NONE skips locking, so it must only
     * be touched from the main thread.
     */
    private val pagerAdapter: MainViewpagerAdapter by lazy(LazyThreadSafetyMode.NONE) {
        MainViewpagerAdapter(this@MainActivity)
    }
    /**
     * Created on the first back press and reused for every later one.
     */
    private var exitAppDialog: ExitAppDialog? = null
    private var reinstallDialog: DialogReInstall? = null
    private val guideDialog = GuideDialog()

    @Inject
    lateinit var saveSyncManager: SaveSyncManager

    @Inject
    lateinit var gameInteractor: GameInteractor

    @Inject
    lateinit var gameLaunchTaskHandler: GameLaunchTaskHandler

    /**
     * Only RESULT_OK moves on to the storage picker; leaving the import screen any other way ends
     * the import flow there.
     */
    private val importGameResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            lifecycleScope.launch {
                if (it.resultCode == Activity.RESULT_OK) {
                    handleStorageFrameworkPickerLauncher()
                }
            }
        }

    /**
     * Whatever result the ad screen returns, the import screen is opened next.
     */
    private val fullScreenNativeResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            lifecycleScope.launch {
                showImportGameAct()
            }
        }
    /**
     * Raised after the picker returns OK and cleared by the dirScan observer just before it shows
     * the summary, so each pick produces at most one toast.
     */
    var showDialogCountGame = false

    private val storageFrameworkPickerLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            lifecycleScope.launch {
                if (result.resultCode == Activity.RESULT_OK) {
                    // A null result intent or a missing extra gives 0. The game count read next is
                    // the baseline that handleImportGameSuccess subtracts once indexing has
                    // finished.
                    viewModel.selectedUrisCount = result.data?.getIntExtra(StorageFrameworkPickerLauncher.EXTRA_SELECTED_URIS_COUNT, 0) ?: 0
                    viewModel.currentGameCount = viewModel.getCurrentGameCount()
                    showDialogCountGame = true
                    LibraryIndexScheduler.scheduleLibrarySync(applicationContext)
                }
            }
        }

    val subscriptionResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            lifecycleScope.launch {
                AppUtils.handleResultInapp(it, activity())
            }
        }

    /**
     * Views and the pager adapter are set up before listeners and observers are attached, so they
     * never see an unbound pager.
     */
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initListener()
        bindVM()
        handleOnBack()
        handleReview()
        handleUpdateApp()
        showInappWhenOpen()
    }

    override fun onResume() {
        // Both hooks run before super.onResume, with the activity passed in.
        ResumeProcessor.process(activity())
        StartupChecker.check(activity())
        super.onResume()
        showGiftBoxView()
        lifecycleScope.launch {
            // Index 3 is the settings page, so its title is written again on every resume.
            if (binding.vpMain.currentItem == 3) {
                binding.tvTitle.text = getString(R.string.title_settings)
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent carrying "result_key" set to true skips the import screen and goes straight to
        // the storage picker on this existing instance.
        if (intent.getBooleanExtra("result_key", false)) {
            lifecycleScope.launch {
                activity().handleStorageFrameworkPickerLauncher()
            }
        }
    }

    override fun setupViewBinding(inflater: LayoutInflater): ActivityMainBinding {
        return ActivityMainBinding.inflate(inflater)
    }

    override fun isBusy(): Boolean {
        // A value that has not been set yet counts as not busy.
        return viewModel.displayProgress.value ?: false
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only play-game results are handled. GlobalScope keeps the finish handling running even
        // if this activity's lifecycle scope is cancelled.
        if (requestCode == GameInteractor.REQUEST_PLAY_GAME) {
            GlobalScope.safeLaunch {
                gameLaunchTaskHandler.handleGameFinish(
                    restoreSaveOnStart = true,
                    activity = activity(),
                    resultCode = resultCode,
                    data = data
                )
            }
        }
    }

    private fun initView() {
        showReinstallDialog()
        showDialogGuide()
        PrefManager.firstOpenApp = false
        binding.tvTitle.isSelected = true
        binding.vpMain.adapter = pagerAdapter
        // With four pages, a limit of 3 keeps every page attached whichever one is shown.
        binding.vpMain.offscreenPageLimit = 3
        // Swiping is disabled, so pages change only through the bottom navigation bar.
        binding.vpMain.isUserInputEnabled = false
        binding.tvTitle.setTextColorGradient(R.attr.startColorGradient, R.attr.endColorGradient)
        binding.tvTitle.text = getString(R.string.title_home)
        // A null tint list makes the bar draw the icons in their own colors.
        binding.bnvMain.itemIconTintList = null
        // The sync button is shown only when sync is both supported and configured.
        binding.ivSync.visibility = when {
            saveSyncManager.isSupported && saveSyncManager.isConfigured -> View.VISIBLE
            else -> View.GONE
        }
        gameInteractor.set(this, false)
        // Subscription requests from the interactor go through subscriptionResultLauncher, so
        // their result also reaches AppUtils.handleResultInapp.
        gameInteractor.setCallback {
            lifecycleScope.launch {
                subscriptionResultLauncher.launch(Intent(activity(), SubscriptionActivity::class.java))
            }
        }
    }

    private fun initListener() {
        // Menu items map to pager indexes 0 to 3, and returning true marks the tapped item as
        // selected.
        binding.bnvMain.setOnItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_home -> {
                    setViewPagerSelected(0)
                    binding.tvTitle.text = getString(R.string.title_home)
                }

                R.id.navigation_favorites -> {
                    setViewPagerSelected(1)
                    binding.tvTitle.text = getString(R.string.favorites)

                }

                R.id.navigation_systems -> {
                    setViewPagerSelected(2)
                    binding.tvTitle.text = getString(R.string.title_systems)
                }

                R.id.navigation_settings -> {
                    setViewPagerSelected(3)
                    binding.tvTitle.text = getString(R.string.title_settings)
                }
            }
            return@setOnItemSelectedListener true
        }
        binding.ivHelp.safeClickListener {
            showInterstitialAdIfNeeded {
                startActivity(Intent(activity(), GuideActivity::class.java))
            }
            // These hints are hidden at once, without waiting for the ad or the guide screen.
            binding.ivVector.gone()
            binding.tvGuide.gone()
        }

        binding.ivPremium.safeClickListener {
            launchInapp()
        }

        binding.ivSync.safeClickListener {
            SaveSyncWork.enqueueManualWork(this.activity())
        }
        binding.viewBtnAdd.safeClickListener {
            // Both branches end at the import screen. The full-screen native path hands over the
            // launcher, whose result opens it, and also a lambda that opens it directly.
            if (ExperimentKonfig.isShowFullScreenNativeAd)
                Fox.ads.fullScreenNativeAdUtils.showAd(
                    this.activity(),
                    fullScreenNativeResultLauncher
                ) {
                    showImportGameAct()
                }
            else {
                showInterstitialAdIfNeeded {
                    showImportGameAct()
                }
            }
        }
        binding.ivSearch.safeClickListener {
            showInterstitialAdIfNeeded {
                startActivity(Intent(activity(), SearchGameActivity::class.java))
            }
        }
    }

    private fun bindVM() {
        // This same value backs isBusy.
        viewModel.displayProgress.observe(this@MainActivity) {
            binding.progress.visibility = if (it) View.VISIBLE else View.GONE
        }
        lifecycleScope.launch {
            // The collection runs only while the activity is at least STARTED and restarts after
            // each stop and start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.hasPurchased.collect {
                    binding.ivPremium.visibility = if (it) View.GONE else View.VISIBLE
                }
            }
        }
        viewModel.dirScan.observe(this@MainActivity) {
            // Fires when scanning flips to false after a successful pick. Scan ends that occur
            // while no pick is pending are ignored.
            if (!it && showDialogCountGame) {
                showDialogCountGame = false
                handleImportGameSuccess()
            }
        }
    }

    private fun setViewPagerSelected(position: Int) {
        // The pager change is animated, and currentPageItem records the chosen index.
        binding.vpMain.setCurrentItem(position, true)
        currentPageItem = position
    }

    fun onGameDemoClick() {
        // The demo card stands in for an empty library, so it starts the same import flow as the
        // add button.
        binding.viewBtnAdd.performClick()
    }

    fun showImportGameAct() {
        importGameResultLauncher.launch(
            Intent(
                this@MainActivity, ImportGameActivity::class.java
            )
        )
    }

    private fun handleOnBack() {
        // This callback has no lifecycle owner, so while it is registered every back press shows
        // the exit dialog instead of closing the activity.
        onBackPressedDispatcher.addCallback {
            if (exitAppDialog == null) {
                exitAppDialog = ExitAppDialog(this@MainActivity)
                exitAppDialog?.setOnClickExitListener {
                    this@MainActivity.killApp()
                }
            }
            exitAppDialog?.safeShow()
        }
    }

    private fun showInappWhenOpen() {
        // hadShowInapp lives in the view model, so a recreated activity does not open the
        // subscription screen a second time.
        if (
            !viewModel.hadShowInapp &&
            ExperimentKonfig.isShowDialogSaleOff &&
            !AppUtils.isPremium()
        ) {
            viewModel.hadShowInapp = true
            launchInapp()
        }
    }

    fun launchInapp() {
        subscriptionResultLauncher.launch(
            Intent(
                this@MainActivity,
                SubscriptionActivity::class.java
            )
        )
    }

    private fun handleReview() {
        // The flag is set only when the review completes; until then the prompt is tried again on
        // every init.
        if (!PrefManager.hadReviewed) {
            showInAppReview(this, object : InAppReviewListener {
                override fun onReviewComplete() {
                    PrefManager.hadReviewed = true
                }
            })
        }
    }

    private fun handleUpdateApp() {
        checkInAppUpdate(activity = this@MainActivity)
    }

    private fun showReinstallDialog() {
        // An empty id means no dialog. Otherwise the same instance is reused and its click
        // listener is set again before each show.
        if (AppKonfig.navigateReinstallingId.isNotEmpty()) {
            if (reinstallDialog == null) {
                reinstallDialog = DialogReInstall()
            }
            reinstallDialog?.setOnClickListener {
                linkToChPlay(activity(), AppKonfig.navigateReinstallingId)
            }
            reinstallDialog?.show(supportFragmentManager)
        }
    }

    private fun showDialogGuide() {
        // Clearing the preference makes this a one-time dialog; the exit listener is attached
        // right after show.
        if (PrefManager.canShowGuideDialog) {
            guideDialog.show(supportFragmentManager)
            guideDialog.setOnClickExitListener {
                startActivity(Intent(activity(), GuideActivity::class.java))
            }
            PrefManager.canShowGuideDialog = false
        }
    }

    private fun showInterstitialAdIfNeeded(callback: () -> Unit) {
        // The first gated click skips the ad and clears the flag, and every later click goes
        // through showInterstitialAds before the callback runs.
        if (PrefManager.isFirstContainAdClick) {
            PrefManager.isFirstContainAdClick = false
            callback()
        } else {
            showInterstitialAds(callback)
        }
    }

    fun handleStorageFrameworkPickerLauncher() {
        val intent = StorageFrameworkPickerLauncher.pickFile(this)
        storageFrameworkPickerLauncher.launch(intent)
    }

    private fun handleImportGameSuccess() {
        lifecycleScope.launch {
            val currentGameCount = viewModel.getCurrentGameCount()
            // Example: baseline 10 games, 13 after scanning, 5 files picked gives 3 imported and 2
            // skipped, so the partial message is shown. With 3 picked, skipped is 0 and the plain
            // success message is used, as it is for any negative skipped count.
            val gamesImported = currentGameCount - viewModel.currentGameCount
            val totalSelected = viewModel.selectedUrisCount
            val gamesSkipped = totalSelected - gamesImported

            val message = if (gamesSkipped > 0) {
                activity().getString(R.string.import_partial_success, gamesImported, gamesSkipped)
            } else {
                activity().getString(R.string.import_success, gamesImported)
            }

            this@MainActivity.showLongToast(message)
        }
    }
    /**
     * Lambdas use this accessor to reach the activity without qualified this.
     */
    override fun activity(): MainActivity {
        return this@MainActivity
    }
}
