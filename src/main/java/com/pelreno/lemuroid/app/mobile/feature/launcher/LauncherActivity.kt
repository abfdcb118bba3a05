/*
 * Runs a splash screen with a 15-second countdown and a progress bar, then picks the next screen:
 * main, the started screen, or the language screen after an open interstitial. onResume starts the
 * countdown through createTimer, and each tick of that timer checks consent, subscription and ad
 * load state. The flags hasGatherConsent, isStopTimer, isAwaitingConsent and isFirstAdsShow carry
 * decisions across ticks, pauses and ad callbacks. Losing the network cancels the countdown, and
 * getting it back relaunches the activity. checkToShowInapp can put a subscription screen in front
 * of a navigation step and hold that step in pendingAction until the screen returns.
 */
package com.pelreno.lemuroid.app.mobile.feature.launcher

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import androidx.activity.addCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.asLiveData
import androidx.lifecycle.lifecycleScope
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.LemuroidApplication
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.extensions.showShortToast
import com.pelreno.lemuroid.app.mobile.feature.language.LanguageActivity
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.mobile.feature.started.StartedActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.PrefManager
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.ActivityLauncherBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.common.Fox
import fxc.dev.common.premium
import fxc.dev.fox_ads.AdsManager
import fxc.dev.fox_ads.ads
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FType.NATIVE_2F
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FType.NATIVE_ALL_PRICE
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FType.NATIVE_MF
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class LauncherActivity : Hilt_LauncherActivity<ActivityLauncherBinding, LauncherVM>() {
    companion object {
        /**
         * Total countdown length. It also works as a marker: counterTimeShowAd equals it only
         * before the first tick, so createTimer starts the animator only on a fresh countdown.
         */
        private val COUNTER_TIME_SHOW_OPEN_AD = 15.seconds
    }

    private val viewModelDelegate by viewModels<LauncherVM>()

    override val viewModel: LauncherVM
        get() = viewModelDelegate

    /**
     * Remaining time, updated on every tick, so a timer rebuilt after a pause continues from where
     * the old one stopped. For example, a pause at 9.2 s left gives a new 9.2 s timer.
     */
    private var counterTimeShowAd = COUNTER_TIME_SHOW_OPEN_AD
    private var objectAnimator: ObjectAnimator? = null
    private var countDownTimer: CountDownTimer? = null

    private var hasGatherConsent = false
    private var isFetchedRemoteConfig = false
    private var isFirstAdsShow = false
    /**
     * While true, createTimer refuses to build a timer. This keeps onResume from restarting the
     * countdown during consent or an ad.
     */
    private var isStopTimer = false
    /**
     * Set while the consent flow is running, so onResume neither navigates nor restarts the timer
     * during it.
     */
    private var isAwaitingConsent = false
    private lateinit var networkMonitor: NetworkMonitor
    private var isNetworkAvailable = true
    /**
     * Action held back until the subscription screen opened by checkToShowInapp returns.
     */
    private var pendingAction: (() -> Unit)? = null

    private val subscriptionResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            lifecycleScope.launch {
                // RESULT_OK means subscribed and goes to main. Any other result runs the held
                // action once and clears it.
                if (result.resultCode == Activity.RESULT_OK) {
                    gotoMain()
                } else {
                    pendingAction?.invoke()
                    pendingAction = null
                }
            }
        }

    override fun setupViewBinding(inflater: LayoutInflater): ActivityLauncherBinding {
        return ActivityLauncherBinding.inflate(inflater)
    }

    override fun init(savedInstanceState: Bundle?) {
        // Swallow back presses while the splash screen is shown
        onBackPressedDispatcher.addCallback {}
        initView()
        networkMonitor = NetworkMonitor(this) { isAvailable ->
            if (isAvailable) {
                onNetworkRestored()
            } else {
                onNetworkLost()
            }
        }
        // Mirrors the application's remote-config flag. onTick reads it to decide when to ask for
        // consent.
        LemuroidApplication.instance.isFetchedRemoteConfig
            .asLiveData()
            .observe(this) {
                isFetchedRemoteConfig = it
            }
        Fox.ads.updateIsDebug2F(PrefManager.debugToast2F)
    }

    /**
     * Premium users skip consent entirely. Otherwise the error string is ignored, so a failed
     * consent flow still marks consent as gathered and continues.
     */
    private fun gatherConsentIfNeeded(onCompleted: () -> Unit) {
        if (AppUtils.isPremium()) {
            onCompleted()
        } else {
            isAwaitingConsent = true
            Fox.ads.gatherConsent(this, object : AdsManager.OnGatherConsentListener {
                override fun onCompletion(error: String?) {
                    isAwaitingConsent = false
                    hasGatherConsent = true
                    onCompleted()
                }
            }, ExperimentKonfig.isShowLaunchInterstitialHighAd)
        }
    }

    fun gotoMain() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
    fun goStart2F() {
        lifecycleScope.launch {
            delay(1000L)
            startActivity(Intent(this@LauncherActivity, StartedActivity::class.java))
            finish()
        }
    }

    private fun startLanguageActivity() {
        lifecycleScope.launch {
            delay(1000L)
            startActivity(Intent(this@LauncherActivity, LanguageActivity::class.java))
            finish()
        }
    }

    private fun createTimer() {
        // Returns when offline, when stopped, or when a timer already exists, so repeated onResume
        // calls never run two timers.
        if (!isNetworkAvailable || isStopTimer || countDownTimer != null) {
            return
        }

        // A paused animator resumes from its current progress. After cancelCountdown the animator
        // is cancelled and counterTimeShowAd is below the full value, so neither branch runs.
        if (objectAnimator?.isPaused == true) {
            objectAnimator?.resume()
        } else if (counterTimeShowAd == COUNTER_TIME_SHOW_OPEN_AD) {
            objectAnimator?.start()
        }

        // Ticks once per second over the remaining time.
        countDownTimer = object : CountDownTimer(counterTimeShowAd.inWholeMilliseconds, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                counterTimeShowAd = millisUntilFinished.milliseconds
                // Consent is asked once remote config has arrived, or when under 5 s remain. For
                // example, a tick at 4.3 s left without config triggers it. The timer is torn down
                // and stopped first. Afterwards, ad-free users go to main; everyone else gets a
                // timer rebuilt from counterTimeShowAd.
                if ((isFetchedRemoteConfig || millisUntilFinished < 5.seconds.inWholeMilliseconds) && !hasGatherConsent) {
                    countDownTimer?.cancel()
                    objectAnimator?.pause()
                    countDownTimer = null
                    isStopTimer = true
                    gatherConsentIfNeeded {
                        hasGatherConsent = true
                        if (AppUtils.isAdFree()) {
                            gotoMain()
                        } else {
                            isStopTimer = false
                            createTimer()
                        }
                    }
                    return
                }

                if (Fox.premium.isSubscribed()) {
                    gotoMain()
                } else {
                    // When both open interstitials failed to load, there is nothing to wait for,
                    // so the countdown ends and the started screen opens.
                    if (Fox.ads.openInterstitialHighAdUtils.isLoadFail() && Fox.ads.openInterstitialHighDupAdUtils.isLoadFail()) {
                        isStopTimer = true
                        cancelCountdown()
                        goStart2F()
                    } else if (Fox.ads.openInterstitialHighAdUtils.isAdAvailable()) {
                        cancelCountdown()
                        isStopTimer = true
                        checkToShowInapp {
                            showOpenInterstitialHighAd(
                                onAdsShowed = {
                                    preloadNative()
                                },
                                onAdsClosed = { isSubscribed ->
                                    isFirstAdsShow = true
                                    isStopTimer = isSubscribed
                                    if (isSubscribed) {
                                        startLanguageActivity()
                                    }
                                })
                        }
                    } else if (Fox.ads.openInterstitialHighDupAdUtils.isAdAvailable()) {
                        // The duplicate interstitial is only considered in the last 2 s. If the
                        // primary ad was already shown, the started screen opens instead.
                        // Otherwise the duplicate is shown with the same close handling, minus
                        // isFirstAdsShow.
                        if (millisUntilFinished < 2.seconds.inWholeMilliseconds) {
                            if (isFirstAdsShow) {
                                cancelCountdown()
                                goStart2F()
                            }
                            isStopTimer = true
                            if (!isFirstAdsShow) {
                                checkToShowInapp {
                                    showOpenInterstitialHighDupAd(
                                        onAdsShowed = {
                                            preloadNative()
                                        },
                                        onAdsClosed = { isSubscribed ->
                                            isStopTimer = isSubscribed
                                            if (isSubscribed) {
                                                startLanguageActivity()
                                            }
                                        })
                                }
                            }
                        }
                    }
                }
            }

            // If the countdown ends before consent was gathered, consent is asked first and
            // followed by a 2 s wait. Either way, the started screen opens after the optional
            // subscription screen.
            override fun onFinish() {
                if (!hasGatherConsent) {
                    gatherConsentIfNeeded {
                        lifecycleScope.launch {
                            delay(2.seconds)
                            checkToShowInapp {
                                goStart2F()
                            }
                        }
                    }
                } else {
                    checkToShowInapp {
                        goStart2F()
                    }
                }
            }
        }
        countDownTimer?.start()
    }

    private fun onNetworkRestored() {
        // Ignores repeated "available" callbacks. A real restore relaunches this activity without
        // animation and finishes the current one, so the whole flow restarts with fresh state.
        if (isNetworkAvailable) {
            return
        }
        isNetworkAvailable = true

        val intent = Intent(this, LauncherActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        }
        startActivity(intent)
        finish()
    }

    private fun onNetworkLost() {
        // Setting isNetworkAvailable to false makes createTimer refuse to rebuild the timer until
        // the activity is relaunched.
        cancelCountdown()
        isNetworkAvailable = false
    }

    /**
     * Nulls the timer so createTimer may build a new one. It leaves isStopTimer unchanged, so
     * callers set that flag themselves.
     */
    private fun cancelCountdown() {
        countDownTimer?.cancel()
        objectAnimator?.cancel()
        countDownTimer = null
    }

    override fun onDestroy() {
        countDownTimer?.cancel()
        objectAnimator?.cancel()
        countDownTimer = null
        objectAnimator = null
        networkMonitor.unregister()
        super.onDestroy()
    }

    /**
     * The animator is paused rather than cancelled, and counterTimeShowAd is kept, so onResume
     * continues both the progress and the remaining time.
     */
    override fun onPause() {
        super.onPause()
        countDownTimer?.cancel()
        objectAnimator?.pause()
        countDownTimer = null
    }

    override fun onResume() {
        super.onResume()
        // While the consent flow is active, resuming does nothing; the consent callback drives the
        // next step.
        if (!isAwaitingConsent) {
            if (viewModel.isSubscribed) {
                gotoMain()
            } else {
                createTimer()
            }
        }
    }

    private fun initView() {
        // The bar fills linearly from 0 to 100 in 10 s, which is shorter than the 15 s countdown.
        objectAnimator = ObjectAnimator.ofInt(binding.progressBar, "progress", 0, 100).apply {
            duration = 10000
            interpolator = LinearInterpolator()
        }
        objectAnimator?.start()
        lifecycleScope.launch {
            delay(1000)
            // The notifications text appears after 1 s, and only for users who are not ad-free.
            binding.tvNotifications.isVisible = !AppUtils.isAdFree()
        }
        // Failures while setting the icon and background are swallowed, so the splash continues
        // without them.
        try {
            with(binding) {
                ivIcon.setImageResource(R.drawable.ic_app_icon)
                ivBackground.setBackgroundResource(R.drawable.bg_launcher)
            }
        } catch (_: Exception) {

        }

    }

    fun checkToShowInapp(action: () -> Unit) {
        // With the splash in-app experiment on, the action is stored and runs only after the
        // subscription screen closes without RESULT_OK. Otherwise it runs immediately.
        if (ExperimentKonfig.isShowInAppSplash) {
            this.pendingAction = action
            subscriptionResultLauncher.launch(
                Intent(
                    this,
                    SubscriptionActivity::class.java,
                ),
            )
        } else {
            action()
        }
    }

    /**
     * Called when an open interstitial is shown, to warm up native ads for the exit, language and
     * intro screens. Each list is passed with the experiment flag for its screen.
     */
    private fun preloadNative() {
        Fox.ads.preloadNativeAd(NativeAdConfig.nativeExitConfig.second)
        val listConfig = listOf(
            createNative2FAd(NATIVE_2F, NativeAdConfig.languageHighId, autoReload = true),
            createNative2FAd(NATIVE_MF, NativeAdConfig.languageHighDupId),
            createNative2FAd(NATIVE_ALL_PRICE, NativeAdConfig.nativeLanguageConfig.second),
        )

        val listIntro = listOf(
            createNative2FAd(NATIVE_2F, NativeAdConfig.firstIntroHighId),
            createNative2FAd(NATIVE_2F, NativeAdConfig.secondIntroHighId),
            createNative2FAd(NATIVE_2F, NativeAdConfig.fullscreenIntroHighId),
            createNative2FAd(NATIVE_MF, NativeAdConfig.firstIntroMidId),
            createNative2FAd(NATIVE_MF, NativeAdConfig.secondIntroMidId),
            createNative2FAd(NATIVE_MF, NativeAdConfig.fullscreenIntroMidId),
            createNative2FAd(NATIVE_ALL_PRICE, NativeAdConfig.firstIntroId),
            createNative2FAd(NATIVE_ALL_PRICE, NativeAdConfig.secondIntroId),
            createNative2FAd(NATIVE_ALL_PRICE, NativeAdConfig.fullscreenIntroId),
        )
        preloadNative2FAds(listConfig, ExperimentKonfig.isShowLanguageHigh)
        preloadNative2FAds(listIntro, ExperimentKonfig.isShowIntroHigh)

        if (ExperimentKonfig.isShowFullScreenNativeAd)
            Fox.ads.fullScreenNativeAdUtils.loadAd()
    }

    fun showOpenInterstitialHighDupAd(onAdsShowed: () -> Unit, onAdsClosed: (Boolean) -> Unit) {
        // With the launch interstitial experiment off, this reports a close with false, so the
        // caller clears isStopTimer and the countdown can resume.
        if (!ExperimentKonfig.isShowLaunchInterstitialHighAd) {
            onAdsClosed(false)
            return
        }
        if (PrefManager.debugToast2F) {
            showShortToast("show inter mf")
        }
        Fox.ads.openInterstitialHighDupAdUtils.showAd(this, onAdsShowed, onAdsClosed)
    }
}
