/*
 * Supplies Native2FFragment with the full-page intro ad ids and container, and sets up the next
 * button. The high and mid ids are given only while isShowIntroHigh is on, otherwise they are
 * null. The next button goes at the top or the bottom according to isShowButtonNextTop, and a tap
 * forwards to IntroActivity.onNextClick.
 */
package com.pelreno.lemuroid.app.mobile.feature.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.pelreno.lemuroid.app.mobile.base.Native2FFragment
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.FragmentIntroFullscreenBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd

/**
 * The last intro page: a full-page native ad with the next button.
 */
@AndroidEntryPoint(Native2FFragment::class)
class IntroFullscreenFragment : Hilt_IntroFullscreenFragment<FragmentIntroFullscreenBinding, IntroVM>() {

    /**
     * activityViewModels gives every intro page the same IntroVM instance, scoped to the hosting
     * activity.
     */
    override val viewModel: IntroVM by activityViewModels()

    override val adIdNormal: Int
        get() = NativeAdConfig.fullscreenIntroId

    /**
     * The flag is read on each access, so the id follows the experiment value at that moment.
     */
    override val adIdHigh: Int?
        get() = if (ExperimentKonfig.isShowIntroHigh) NativeAdConfig.fullscreenIntroHighId else null

    override val adIdMid: Int?
        get() = if (ExperimentKonfig.isShowIntroHigh) NativeAdConfig.fullscreenIntroMidId else null

    override val nativeAdContainer: LazyViewNativeAd
        get() = binding.viewNativeAd

    /**
     * This returns true unconditionally for this page.
     */
    override fun shouldShowNativeAd(): Boolean = true

    override fun setupViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentIntroFullscreenBinding =
        FragmentIntroFullscreenBinding.inflate(inflater, container, false)

    override fun init(savedInstanceState: Bundle?) {
        nativeAdContainer.setNativeAdLayout(NativeAdConfig.nativeIntroConfig)

        // The same flag chooses the button that is used and the one that is hidden, so only the
        // visible button has a listener.
        val btnNext = if (ExperimentKonfig.isShowButtonNextTop) binding.btnNextTop else binding.btnNextBottom
        if (ExperimentKonfig.isShowButtonNextTop) binding.btnNextBottom.gone() else binding.btnNextTop.gone()
        btnNext.safeClickListener {
            (requireActivity() as IntroActivity).onNextClick()
        }
    }
}
