/*
 * Explains the import and reports the user's choice through the activity result. One native ad
 * slot, top or bottom, is chosen by isShowImportGameNativeTop. The ad is laid out in init and
 * requested again on every onResume. The ad-free state shows or hides both card containers while
 * the screen is started.
 */
package com.pelreno.lemuroid.app.mobile.feature.importgame

import android.app.Activity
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
import com.pelreno.lemuroid.databinding.ActivityImportGameBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import kotlinx.coroutines.launch

/**
 * Explains the import. Its button returns RESULT_OK, upon which the caller opens the file picker;
 * leaving it any other way returns RESULT_CANCELED.
 */
@AndroidEntryPoint(BaseActivity::class)
class ImportGameActivity : Hilt_ImportGameActivity<ActivityImportGameBinding, BaseViewModel>() {
    override val viewModel: BaseViewModel by viewModels()

    /**
     * This is lazy, so binding is read only after init runs. It uses the same flag as the
     * visibility logic below, so the ad loads into the card that is shown.
     */
    private val viewNativeAd: LazyViewNativeAd by lazy {
        if (ExperimentKonfig.isShowImportGameNativeTop) binding.viewNativeTop else binding.viewNativeBottom
    }

    override fun setupViewBinding(inflater: LayoutInflater): ActivityImportGameBinding =
        ActivityImportGameBinding.inflate(inflater)

    override fun init(savedInstanceState: Bundle?) {
        viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeImportGameConfig.first)
        // Back goes through the dispatcher, so any registered back callbacks run as they do for
        // the system back.
        binding.btnBack.safeClickListener { onBackPressedDispatcher.onBackPressed() }
        binding.btnImport.safeClickListener {
            // The result is set before finish so the caller receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            finish()
        }
        lifecycleScope.launch {
            // Collection starts on every start and stops on every stop, so visibility follows the
            // ad-free state while the screen is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.adFreeState.collect { isAdFree ->
                    binding.cvNativeTop.isVisible = ExperimentKonfig.isShowImportGameNativeTop && !isAdFree
                    // When the user is not ad-free, exactly one card is visible; when ad-free,
                    // neither is.
                    binding.cvNativeBottom.isVisible = !ExperimentKonfig.isShowImportGameNativeTop && !isAdFree
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, not only on the first resume.
        loadSingleNative(viewNativeAd, NativeAdConfig.nativeImportGameConfig.second)
    }
}
