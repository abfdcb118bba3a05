/*
 * Launch screen that waits for a tap on the start button, preloads native ads, may wait up to ten
 * seconds for a launch interstitial, then opens the next screen and finishes itself. The tap
 * handler hides the button, shows progress, calls preloadNative, pauses one second, then runs
 * either createTimer or goToNextScreen. The countdown timer field is shared by createTimer and
 * onDestroy, so a running timer is cancelled when the activity is destroyed. A back press shows an
 * exit dialog that is built on first use and reused after that.
 */
package com.pelreno.lemuroid.app.mobile.feature.started

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.killApp
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.extensions.visible
import com.pelreno.lemuroid.app.mobile.feature.language.LanguageActivity
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.mobile.feature.notification.NotificationActivity
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.dialog.ExitAppDialog
import com.pelreno.lemuroid.app.utils.remote_config.AppKonfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.ActivityStartedBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.common.Fox
import fxc.dev.fox_ads.ads
import fxc.dev.fox_ads.nativeAd.native2FAd.Native2FType
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class StartedActivity : Hilt_StartedActivity<ActivityStartedBinding, StartedVM>() {

    companion object {
        /**
         * Total countdown length; createTimer passes it as 10,000 ms with one tick every 1,000 ms.
         */
        val COUNTER_TIME_SHOW_AD = 10.seconds
    }

    override val viewModel by viewModels<StartedVM>()

    /**
     * Kept so onDestroy can cancel a running countdown; otherwise onFinish could still call
     * goToNextScreen after the activity is gone.
     */
    private var countDownAdTimer: CountDownTimer? = null
    /**
     * Never reset, so the reload of the low-floor interstitial after a failed load runs at most
     * once for this activity instance.
     */
    private var isRetryLoadingAds = false

    // exit app dialog
    private var exitAppDialog: ExitAppDialog? = null

    override fun init(savedInstanceState: Bundle?) {
        initView()
        initListener()
    }

    private fun initView() {
        enableEdgeToEdge()
        // pad the root view so content stays clear of the system bars
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Any exception from setting these images is ignored, so the screen still opens and the
        // views keep whatever their layout gives them.
        try {
            binding.ivHeader.setImageResource(R.drawable.ic_launcher_header)
            binding.ivBackground.setImageResource(R.drawable.bg_launcher)
        } catch (_: Exception) {
        }
    }

    private fun initListener() {
        binding.apply {
            // Replaces the default back behaviour here, so back never leaves this screen directly;
            // the dialog's exit action calls killApp.
            onBackPressedDispatcher.addCallback {
                if (exitAppDialog == null) {
                    exitAppDialog = ExitAppDialog(this@StartedActivity).apply {
                        setOnClickExitListener {
                            killApp()
                        }
                    }
                }
                exitAppDialog?.safeShow()
            }

            // Runs in lifecycleScope so the delay is cancelled with the activity. Subscribed
            // users, or any run where the remote flag is off, skip the timer and navigate right
            // after the one-second pause.
            btnGetStart.safeClickListener {
                lifecycleScope.launch {
                    btnGetStart.gone()
                    progressBar.visible()
                    preloadNative()
                    delay(1000L)
                    if (!viewModel.isSubscribed && AppKonfig.isShowLaunchInterstitialAd) createTimer()
                    else goToNextScreen()
                }
            }
        }
    }

    /**
     * On each tick the high interstitial is checked first, then one retry of the failed low-floor
     * load, then the low-floor ad, which may show only in the last five seconds. For example, a
     * ready low-floor ad at 9,000 ms left is passed over, but at 4,000 ms left it is shown. If no
     * ad shows, onFinish navigates at ten seconds.
     */
    private fun createTimer() {
        countDownAdTimer =
            object : CountDownTimer(COUNTER_TIME_SHOW_AD.inWholeMilliseconds, 1000L) {
                override fun onTick(millisUntilFinished: Long) {
                    // show high interstitial
                    if (Fox.ads.openInterstitialHighAdUtils.isAdAvailable()) {
                        // Cancelling before the show stops further ticks and onFinish from
                        // navigating while the ad is up. Navigation then comes from the second
                        // callback passed to showOpenInterstitialHighAd.
                        cancel()
                        showOpenInterstitialHighAd(
                            {},
                            { goToNextScreen() }
                        )
                        return
                    }

                    // low float reload
                    if (Fox.ads.openInterstitialFirstUtils.isLoadFail() && !isRetryLoadingAds) {
                        // The flag is set before loadAd, so later ticks that still see a failed
                        // load do not start another request.
                        isRetryLoadingAds = true
                        Fox.ads.openInterstitialFirstUtils.loadAd()
                    }

                    // show low float if available
                    if (Fox.ads.openInterstitialFirstUtils.isAdAvailable() && millisUntilFinished < 5.seconds.inWholeMilliseconds) {
                        // Cancelled and cleared before showing, so neither the remaining ticks nor
                        // onFinish can open a second screen; the second callback navigates once
                        // the ad flow calls it.
                        cancel()
                        countDownAdTimer = null
                        Fox.ads.openInterstitialFirstUtils.showAd(
                            this@StartedActivity,
                            {},
                            {
                                cancel()
                                countDownAdTimer = null
                                goToNextScreen()
                            }
                        )
                    }
                }

                override fun onFinish() {
                    goToNextScreen()
                }
            }.start()
    }

    /**
     * Non-premium users go to the language screen. Premium users go to the notification screen
     * only on Android 13 or later when the permission is missing, and to the main screen
     * otherwise. finish removes this screen, so back cannot return to it.
     */
    private fun goToNextScreen() {
        if (!AppUtils.isPremium()) {
            startActivity(Intent(this, LanguageActivity::class.java))
        } else {
            if (!AppUtils.isNotificationsPermissionGranted(this) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                startActivity(Intent(this, NotificationActivity::class.java))
            else
                startActivity(Intent(this, MainActivity::class.java))
        }
        finish()
    }

    /**
     * Starts the exit native, both native lists and, behind a flag, the full-screen native without
     * waiting for them. The one-second delay in the tap handler follows this call.
     */
    private fun preloadNative() {
        Fox.ads.preloadNativeAd(NativeAdConfig.nativeExitConfig.second)

        val languageNativeIds = listOf(
            createNative2FAd(Native2FType.NATIVE_2F, NativeAdConfig.languageHighId, true),
            createNative2FAd(
                Native2FType.NATIVE_MF, NativeAdConfig.languageHighDupId
            ),
            createNative2FAd(
                Native2FType.NATIVE_ALL_PRICE,
                NativeAdConfig.nativeLanguageConfig.second
            ),
        )

        val introNativeIds = listOf(
            // intro High
            createNative2FAd(Native2FType.NATIVE_2F, NativeAdConfig.firstIntroHighId), // 1st
            createNative2FAd(
                Native2FType.NATIVE_2F,
                NativeAdConfig.secondIntroHighId
            ), // 2nd
            createNative2FAd(
                Native2FType.NATIVE_2F,
                NativeAdConfig.fullscreenIntroHighId
            ), // fs
            // intro Mid
            createNative2FAd(Native2FType.NATIVE_MF, NativeAdConfig.firstIntroMidId), // 1st
            createNative2FAd(
                Native2FType.NATIVE_MF,
                NativeAdConfig.secondIntroMidId
            ), // 2nd
            createNative2FAd(
                Native2FType.NATIVE_MF,
                NativeAdConfig.fullscreenIntroMidId
            ), // fs
            // intro Low
            createNative2FAd(
                Native2FType.NATIVE_ALL_PRICE,
                NativeAdConfig.firstIntroId,
            ), // 1st
            createNative2FAd(
                Native2FType.NATIVE_ALL_PRICE,
                NativeAdConfig.secondIntroId
            ), // 2nd
            createNative2FAd(
                Native2FType.NATIVE_ALL_PRICE,
                NativeAdConfig.fullscreenIntroId
            ), // fs

        )

        // Each list goes to preloadNative2FAds together with its own experiment flag, so language
        // and intro are switched separately.
        preloadNative2FAds(languageNativeIds, ExperimentKonfig.isShowLanguageHigh)
        preloadNative2FAds(introNativeIds, ExperimentKonfig.isShowIntroHigh)

        if (ExperimentKonfig.isShowFullScreenNativeAd) Fox.ads.fullScreenNativeAdUtils.loadAd()
    }

    /**
     * The timer is cancelled before super.onDestroy so no tick or onFinish runs on a destroyed
     * activity.
     */
    override fun onDestroy() {
        countDownAdTimer?.cancel()
        countDownAdTimer = null
        super.onDestroy()
    }

    /**
     * Inflates the layout binding that the rest of this class reads as binding.
     */
    override fun setupViewBinding(inflater: LayoutInflater) =
        ActivityStartedBinding.inflate(inflater)
}
