/*
 * Shows the systems tab from the view model's system list and opens GameBySystemActivity for a
 * tapped system. The list and the ad-free state are collected on the view lifecycle while it is
 * started. The systems collector runs in a child launch because the ad-free collect holds the
 * outer block. The experiment flag picks which native ad view loads and which card may show, and
 * the ad is requested again on each resume.
 */
package com.pelreno.lemuroid.app.mobile.feature.systems

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelreno.lemuroid.app.mobile.base.BaseFragment
import com.pelreno.lemuroid.app.mobile.feature.systems.games.GameBySystemActivity
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.FragmentSystemsBinding
import com.pelreno.lemuroid.lib.library.GameSystem
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import kotlinx.coroutines.launch

/**
 * The systems tab: the systems that have games; a tap opens that system's games.
 */
@AndroidEntryPoint(BaseFragment::class)
class SystemsFragment : Hilt_SystemsFragment<FragmentSystemsBinding, SystemsViewModel>() {
    override val viewModel: SystemsViewModel by viewModels()

    private val systemsAdapter by lazy { SystemsAdapter(::onSystemClick) }

    private val viewNativeAd: LazyViewNativeAd by lazy {
        if (ExperimentKonfig.isShowSystemsNativeTop) binding.viewNativeTop else binding.viewNativeBottom
    }

    override fun setupViewBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSystemsBinding =
        FragmentSystemsBinding.inflate(inflater, container, false)

    override fun init(savedInstanceState: Bundle?) {
        binding.rvSystems.adapter = systemsAdapter
        binding.rvSystems.layoutManager = LinearLayoutManager(requireContext())
        // The first half of the systems ad config sets the layout here; onResume passes the second
        // half to loadSingleNativeAd.
        viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeSystemsConfig.first)

        val owner = viewLifecycleOwner
        // Tied to the view lifecycle, so both collectors stop with the view and binding is not
        // touched after it is destroyed.
        owner.lifecycleScope.launch {
            owner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.systems.collect { systemsAdapter.submitList(it) }
                }
                // With the flag set only the top card can show, otherwise only the bottom one, and
                // neither while ad-free.
                viewModel.adFreeState.collect { isAdFree ->
                    binding.cvNativeTop.isVisible = ExperimentKonfig.isShowSystemsNativeTop && !isAdFree
                    binding.cvNativeBottom.isVisible = !ExperimentKonfig.isShowSystemsNativeTop && !isAdFree
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadSingleNativeAd(viewNativeAd, NativeAdConfig.nativeSystemsConfig.second)
    }

    private fun onSystemClick(system: GameSystem) {
        val intent = Intent(requireContext(), GameBySystemActivity::class.java)
        // A single system is sent as a one-element id array under dbNames, with its localized
        // title under names.
        intent.putExtra("names", getString(system.titleResId))
        intent.putExtra("dbNames", arrayOf(system.id))
        startActivity(intent)
    }
}
