/*
 * Runs a two-step selection flow. With EXTRA_TYPE missing or true, the screen lists ROMs. Done
 * shows an interstitial and then opens another SelectionActivity with EXTRA_TYPE false, which
 * lists emulators. Done on that screen shows an interstitial and opens PlayDemoActivity. The mode
 * chooses the list, the title, the native ad config and, through remote experiment flags, whether
 * the ad sits in the top or the bottom slot. init must call initView first, because the lazy ad
 * fields read isRomsSelection the first time they are used.
 */
package com.pelreno.lemuroid.app.mobile.feature.selection

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.feature.play_demo.PlayDemoActivity
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.ActivityTimeZoneBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd

@AndroidEntryPoint(BaseActivity::class)
class SelectionActivity : Hilt_SelectionActivity<ActivityTimeZoneBinding, SelectionVM>() {
    override val viewModel: SelectionVM by viewModels()
    private val selectionAdapter: SelectionAdapter by lazy {
        SelectionAdapter(this)
    }

    /**
     * Lazy, so the slot is fixed from isRomsSelection and the flag as they stand at first access.
     * Reading it before initView would lock in ROM mode.
     */
    private val viewNativeAd: LazyViewNativeAd by lazy {
        if (isRomsSelection) {
            if (ExperimentKonfig.isShowSelectRoomsNativeTop) {
                binding.viewNativeTop
            } else {
                binding.viewNativeBottom
            }
        } else {
            if (ExperimentKonfig.isShowSelectEmulatorsNativeTop) {
                binding.viewNativeTop
            } else {
                binding.viewNativeBottom
            }
        }
    }

    /**
     * A pair: first goes to setNativeAdLayout and second goes to loadSingleNative.
     */
    private val nativeAdConfig by lazy {
        if (isRomsSelection) {
            NativeAdConfig.nativeSelectRoomsConfig
        } else {
            NativeAdConfig.nativeSelectEmulatorConfig
        }
    }

    companion object {
        const val EXTRA_TYPE = "extra_type"
    }

    /**
     * Starts in ROM mode until initView reads the intent extra.
     */
    private var isRomsSelection = true

    override fun init(savedInstanceState: Bundle?) {
        initView()
        initListener()
        bindVM()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the ad loads again each time the screen returns to the
        // foreground.
        loadSingleNative(viewNativeAd, nativeAdConfig.second)
    }

    private fun initView() {
        // A null intent or an absent extra both fall back to ROM mode.
        isRomsSelection = intent?.getBooleanExtra(EXTRA_TYPE, true) ?: true
        binding.rvTimeZone.apply {
            adapter = selectionAdapter
            layoutManager = LinearLayoutManager(
                this@SelectionActivity,
                LinearLayoutManager.VERTICAL,
                false,
            )
        }
        // The list is submitted once, when the screen is created.
        selectionAdapter.submitList(if (isRomsSelection) viewModel.getRomsList() else viewModel.getEmulatorsList())
        viewNativeAd.setNativeAdLayout(nativeAdConfig.first)
        binding.tvTimeZone.text = getString(if (isRomsSelection) R.string.select_rooms else R.string.select_emulator)
    }

    private fun initListener() {
        binding.btnDone.safeClickListener {
            showInterstitialAds {
                if (isRomsSelection) {
                    // For example, from the ROM screen this opens a new emulator-mode instance
                    // instead of switching this one.
                    val intent = Intent(this, SelectionActivity::class.java)
                    intent.putExtra(EXTRA_TYPE, false)
                    startActivity(intent)
                } else {
                    val intent = Intent(this, PlayDemoActivity::class.java)
                    startActivity(intent)
                }
            }
        }
    }

    private fun bindVM() {
        // Hide the native ad once the user is ad-free
        viewModel.adFreeState.collectIn(this, Lifecycle.State.STARTED) { isAdFree ->
            if (isAdFree) {
                // Only true has an effect. A later false does not show the ad again.
                viewNativeAd.visibility = View.GONE
            }
        }
    }

    override fun setupViewBinding(inflater: LayoutInflater): ActivityTimeZoneBinding = ActivityTimeZoneBinding.inflate(inflater)
}
