/*
 * Shows the guide screen with a back button and one native ad, placed at the top or bottom as
 * ExperimentKonfig.isShowGuideNativeTop says. init gives the chosen ad view its layout from the
 * first part of NativeAdConfig.nativeGuideConfig, wires back to the back dispatcher, and while
 * started collects adFreeState to show only the chosen card and hide both when ad-free. onResume
 * hands the same ad view and the config's second part to loadSingleNative.
 */
package com.pelreno.lemuroid.app.mobile.feature.guide

import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.ActivityGuideBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import kotlinx.coroutines.launch

/**
 * How to add and play games, with one native ad slot.
 */
@AndroidEntryPoint(BaseActivity::class)
class GuideActivity : Hilt_GuideActivity<ActivityGuideBinding, BaseViewModel>() {
    override val viewModel: BaseViewModel by viewModels()

    /**
     * Chosen once on first use, so the ad view stays fixed for this activity, while the card
     * visibility below re-reads the flag on each emission.
     */
    private val viewNativeAd: LazyViewNativeAd by lazy {
        if (ExperimentKonfig.isShowGuideNativeTop) binding.viewNativeTop else binding.viewNativeBottom
    }

    override fun setupViewBinding(inflater: LayoutInflater): ActivityGuideBinding =
        ActivityGuideBinding.inflate(inflater)

    override fun init(savedInstanceState: Bundle?) {
        viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeGuideConfig.first)
        binding.btnBack.safeClickListener { onBackPressedDispatcher.onBackPressed() }
        lifecycleScope.launch {
            // Collecting restarts on each start and is cancelled on stop.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.adFreeState.collect { isAdFree ->
                    binding.cvNativeTop.isVisible = ExperimentKonfig.isShowGuideNativeTop && !isAdFree
                    binding.cvNativeBottom.isVisible = !ExperimentKonfig.isShowGuideNativeTop && !isAdFree
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, not only the first.
        loadSingleNative(viewNativeAd, NativeAdConfig.nativeGuideConfig.second)
    }
}
