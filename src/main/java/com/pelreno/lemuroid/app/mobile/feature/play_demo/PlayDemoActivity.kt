/*
 * Shows how playing works, with one native ad and a continue button. isShowPlayDemoNativeTop picks
 * the ad slot and hides the other one. Continue shows an interstitial first and starts
 * IntroActivity from its callback. The ad-free state hides the ad, and the ad is requested again
 * on every onResume.
 */
package com.pelreno.lemuroid.app.mobile.feature.play_demo

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.feature.intro.IntroActivity
import com.pelreno.lemuroid.app.mobile.feature.selection.collectIn
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.ActivityPlayDemoBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd

/**
 * Onboarding step after the emulator selection: how playing works, then the intro.
 */
@AndroidEntryPoint(BaseActivity::class)
class PlayDemoActivity : Hilt_PlayDemoActivity<ActivityPlayDemoBinding, BaseViewModel>() {
    override val viewModel: BaseViewModel by viewModels()

    /**
     * This is lazy, so binding is read only after init has started. It uses the same flag as the
     * line that hides the other slot.
     */
    private val viewNativeAd: LazyViewNativeAd by lazy {
        if (ExperimentKonfig.isShowPlayDemoNativeTop) binding.viewNativeTop else binding.viewNativeBottom
    }

    override fun init(savedInstanceState: Bundle?) {
        if (ExperimentKonfig.isShowPlayDemoNativeTop) binding.viewNativeBottom.gone() else binding.viewNativeTop.gone()
        viewNativeAd.setNativeAdLayout(NativeAdConfig.nativePlayDemoConfig.first)

        binding.btnContinue.safeClickListener {
            // IntroActivity is started from the callback given to showInterstitialAds, not
            // directly.
            showInterstitialAds {
                startActivity(Intent(this, IntroActivity::class.java))
            }
        }

        // Collection runs only while the screen is started. A true hides the ad, and no branch
        // shows it again.
        viewModel.adFreeState.collectIn(this, Lifecycle.State.STARTED) { isAdFree ->
            if (isAdFree) {
                viewNativeAd.gone()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground.
        loadSingleNative(viewNativeAd, NativeAdConfig.nativePlayDemoConfig.second)
    }

    override fun setupViewBinding(inflater: LayoutInflater): ActivityPlayDemoBinding =
        ActivityPlayDemoBinding.inflate(inflater)
}
