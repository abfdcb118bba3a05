/*
 * Sets up the settings tab's one action and its bottom native ad. Ad visibility follows the view
 * model's ad-free state, collected on the view lifecycle while started. init sets the ad layout
 * from the first half of the settings config, and each resume loads the ad with the second half.
 */
package com.pelreno.lemuroid.app.mobile.feature.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pelreno.lemuroid.app.mobile.base.BaseFragment
import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.feature.language.LanguageActivity
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.databinding.FragmentSettingsBinding
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch

/**
 * The settings tab. Its one entry opens the language screen in its from-settings mode.
 */
@AndroidEntryPoint(BaseFragment::class)
class SettingsFragment : Hilt_SettingsFragment<FragmentSettingsBinding, BaseViewModel>() {
    override val viewModel: BaseViewModel by viewModels()

    override fun setupViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSettingsBinding =
        FragmentSettingsBinding.inflate(inflater, container, false)

    override fun init(savedInstanceState: Bundle?) {
        binding.tvLanguage.safeClickListener {
            val intent = Intent(requireContext(), LanguageActivity::class.java)
            // A plain string key, so it has to match the key the language screen reads.
            intent.putExtra("isFromSetting", true)
            startActivity(intent)
        }
        binding.viewNativeBottom.setNativeAdLayout(NativeAdConfig.nativeSettingConfig.first)

        // Uses the view's lifecycle owner, not the fragment's, so collection ends when the view is
        // destroyed and binding is not touched after that.
        val owner = viewLifecycleOwner
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.adFreeState.collect { isAdFree ->
                    binding.cvNativeBottom.isVisible = !isAdFree
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadSingleNativeAd(binding.viewNativeBottom, NativeAdConfig.nativeSettingConfig.second)
    }
}
