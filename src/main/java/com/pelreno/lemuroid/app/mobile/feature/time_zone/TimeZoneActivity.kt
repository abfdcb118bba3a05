/*
 * Lists region time zones with one picked, and moves on to SelectionActivity after an
 * interstitial. The picked id lives in this activity. A tap in the adapter stores the new id and
 * resubmits the whole list as (id, picked) pairs, so the adapter only renders what it is given.
 * The experiment flag chooses the top or bottom native ad view, hides the other one at once, and
 * the chosen view is hidden when the user is ad-free.
 */
package com.pelreno.lemuroid.app.mobile.feature.time_zone

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.activity.viewModels
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.base.BaseViewModel
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.feature.selection.SelectionActivity
import com.pelreno.lemuroid.app.mobile.feature.selection.collectIn
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.ActivityTimeZoneBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import java.util.TimeZone

/**
 * Onboarding step after the language: pick a time zone (the device's is picked at first), Done
 * opens the ROM selection.
 */
@AndroidEntryPoint(BaseActivity::class)
class TimeZoneActivity : Hilt_TimeZoneActivity<ActivityTimeZoneBinding, BaseViewModel>() {
    override val viewModel: BaseViewModel by viewModels()

    private val timeZoneAdapter by lazy {
        TimeZoneAdapter(this) { id ->
            selectedTimeZone = id
            submitTimeZones()
        }
    }

    /**
     * Keeps only ids with a region part, such as Europe/Paris, drops plain ids such as UTC and the
     * Etc/ and SystemV/ groups, and sorts the rest by name.
     */
    private val timeZoneIds: List<String> by lazy {
        TimeZone.getAvailableIDs()
            .filter { it.contains('/') && !it.startsWith("Etc/") && !it.startsWith("SystemV/") }
            .sorted()
    }

    /**
     * Starts as the device's zone id.
     */
    private var selectedTimeZone: String = TimeZone.getDefault().id

    private val viewNativeAd: LazyViewNativeAd by lazy {
        if (ExperimentKonfig.isShowTimeZoneNativeTop) binding.viewNativeTop else binding.viewNativeBottom
    }

    override fun init(savedInstanceState: Bundle?) {
        if (ExperimentKonfig.isShowTimeZoneNativeTop) binding.viewNativeBottom.gone() else binding.viewNativeTop.gone()
        viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeTimeZoneConfig.first)
        binding.tvTimeZone.text = getString(R.string.onboarding_select_time_zone)
        binding.rvTimeZone.apply {
            adapter = timeZoneAdapter
            layoutManager = LinearLayoutManager(this@TimeZoneActivity, LinearLayoutManager.VERTICAL, false)
        }
        submitTimeZones()
        // Scrolls to the picked zone. When the device's id is not in the filtered list, such as a
        // plain UTC, indexOf gives -1 and no scroll happens.
        timeZoneIds.indexOf(selectedTimeZone).takeIf { it >= 0 }?.let { binding.rvTimeZone.scrollToPosition(it) }

        binding.btnDone.safeClickListener {
            showInterstitialAds {
                startActivity(Intent(this, SelectionActivity::class.java))
            }
        }

        // Only the ad-free case acts, and it hides the chosen ad view.
        viewModel.adFreeState.collectIn(this, Lifecycle.State.STARTED) { isAdFree ->
            if (isAdFree) {
                viewNativeAd.gone()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, after init has set the layout from the first half of the same
        // config.
        loadSingleNative(viewNativeAd, NativeAdConfig.nativeTimeZoneConfig.second)
    }

    private fun submitTimeZones() {
        // Builds a new list each time. Exactly one pair is true when the picked id is among the
        // filtered ids, and none otherwise.
        timeZoneAdapter.submitList(timeZoneIds.map { it to (it == selectedTimeZone) })
    }

    override fun setupViewBinding(inflater: LayoutInflater): ActivityTimeZoneBinding =
        ActivityTimeZoneBinding.inflate(inflater)
}
