/*
 * Shows intro page 0 or 1, chosen by the position stored in the fragment arguments. The position
 * selects the title and message, and configNativeAd(position) selects the matching entry of
 * adConfigs. The next button is placed by isShowButtonNextTop, like on the full-page intro.
 */
package com.pelreno.lemuroid.app.mobile.feature.intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.MultiNative2FFragment
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.FragmentIntroPageBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd

/**
 * The first and second intro pages; the position picks the text and the intro ad ids.
 */
@AndroidEntryPoint(MultiNative2FFragment::class)
class IntroPageFragment : Hilt_IntroPageFragment<FragmentIntroPageBinding, IntroVM>() {

    override val viewModel: IntroVM by activityViewModels()

    /**
     * requireArguments throws if the fragment was created without arguments, so build it through
     * newInstance. A missing key reads as 0, the first page.
     */
    private val position: Int by lazy { requireArguments().getInt(ARG_POSITION) }

    override val nativeAdContainer: LazyViewNativeAd
        get() = binding.viewNativeAd

    /**
     * The list is rebuilt on every access, reading shouldShowNativeAdHigh each time. Index 0
     * serves page 0 and index 1 serves page 1, matching the position.
     */
    override val adConfigs: List<AdConfig>
        get() = listOf(
            AdConfig(
                adIdNormal = NativeAdConfig.firstIntroId,
                adIdHigh = if (shouldShowNativeAdHigh()) NativeAdConfig.firstIntroHighId else null,
                adIdMid = if (shouldShowNativeAdHigh()) NativeAdConfig.firstIntroMidId else null,
            ),
            AdConfig(
                adIdNormal = NativeAdConfig.secondIntroId,
                adIdHigh = if (shouldShowNativeAdHigh()) NativeAdConfig.secondIntroHighId else null,
                adIdMid = if (shouldShowNativeAdHigh()) NativeAdConfig.secondIntroMidId else null,
            ),
        )

    override fun shouldShowNativeAd(): Boolean = true

    /**
     * The high and mid ids of both pages depend on this one flag.
     */
    override fun shouldShowNativeAdHigh(): Boolean = ExperimentKonfig.isShowIntroHigh

    override fun setupViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentIntroPageBinding =
        FragmentIntroPageBinding.inflate(inflater, container, false)

    override fun init(savedInstanceState: Bundle?) {
        // Any position other than 0 gets the second page's texts.
        binding.tvTitle.setText(if (position == 0) R.string.onboarding_intro_title_1 else R.string.onboarding_intro_title_2)
        binding.tvDescription.setText(
            if (position == 0) R.string.onboarding_intro_message_1 else R.string.onboarding_intro_message_2,
        )
        nativeAdContainer.setNativeAdLayout(NativeAdConfig.nativeIntroConfig)

        val btnNext = if (ExperimentKonfig.isShowButtonNextTop) binding.btnNextTop else binding.btnNextBottom
        if (ExperimentKonfig.isShowButtonNextTop) binding.btnNextBottom.gone() else binding.btnNextTop.gone()
        // The cast requires IntroActivity as the host.
        btnNext.safeClickListener {
            (requireActivity() as IntroActivity).onNextClick()
        }

        // Records the position; the ad loads on resume.
        configNativeAd(position)
    }

    companion object {
        private const val ARG_POSITION = "position"

        /**
         * Arguments are restored with the fragment, so a recreated page keeps its position.
         */
        fun newInstance(position: Int) = IntroPageFragment().apply {
            arguments = bundleOf(ARG_POSITION to position)
        }
    }
}
