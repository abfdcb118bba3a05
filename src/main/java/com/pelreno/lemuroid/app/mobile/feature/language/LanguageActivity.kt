/*
 * Lets the user pick an app language, applies it through AppCompatDelegate's per-app locales, then
 * opens TimeZoneActivity, or just finishes when started from settings. A tap on a row puts the
 * chosen LanguageModel into selectionLanguageFlow, and bindVM turns each new value into language
 * tags and a rebuilt list for the adapter. Native ad handling relies on the view model: it keeps
 * the loaded ad and the confirm flag, so a recreated activity reuses them. A blur overlay blocks
 * touches until an ad loads, 15 seconds pass, or the user turns out to be ad-free.
 */
package com.pelreno.lemuroid.app.mobile.feature.language

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.activity.addCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.asLiveData
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.nativead.NativeAd
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.Native2FActivity
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.killApp
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.extensions.showLongToast
import com.pelreno.lemuroid.app.mobile.extensions.visible
import com.pelreno.lemuroid.app.mobile.feature.time_zone.TimeZoneActivity
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.dialog.ExitAppDialog
import com.pelreno.lemuroid.app.utils.remote_config.AppKonfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.ActivityLanguageBinding
import dagger.hilt.android.AndroidEntryPoint
import fxc.dev.common.extension.flow.startWith
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@AndroidEntryPoint(Native2FActivity::class)
class LanguageActivity : Hilt_LanguageActivity<ActivityLanguageBinding, LanguageViewModel>() {

    override val viewModel: LanguageViewModel by viewModels()
    /**
     * Lazy, so the experiment flag is read once, on first access, and the same slot (top or
     * bottom) is used for the whole activity.
     */
    private val viewNativeAd by lazy {
        if (ExperimentKonfig.isShowLanguageNativeTop) binding.viewNativeTop else binding.viewNativeBottom
    }

    override val nativeAdContainer: LazyViewNativeAd
        get() = viewNativeAd

    private val languageAdapter by lazy {
        LanguageAdapter(this) {
            // tryEmit on a MutableStateFlow always succeeds, but an equal value is conflated, so
            // tapping the already-selected row emits nothing.
            selectionLanguageFlow.tryEmit(it)
        }
    }

    /**
     * Evaluated once at construction, unlike adIdHigh and adIdMid, whose getters re-read the
     * experiment flag on each access.
     */
    override val adIdNormal: Int =
        NativeAdConfig.nativeLanguageConfig.second

    override val adIdHigh: Int?
        get() = if (ExperimentKonfig.isShowLanguageHigh) NativeAdConfig.languageHighId else null

    override val adIdMid: Int?
        get() = if (ExperimentKonfig.isShowLanguageHigh) NativeAdConfig.languageHighDupId else null

    override fun shouldShowNativeAd(): Boolean = AppKonfig.isShowAdLanguage

    /**
     * The initial null is never shown; bindVM drops it and seeds the list with the current app
     * locale instead.
     */
    private val selectionLanguageFlow = MutableStateFlow<LanguageModel?>(null)
    private val isFromSetting by lazy { intent.getBooleanExtra("isFromSetting", false) }

    private var exitAppDialog: ExitAppDialog? = null

    var selectionLanguageCode: String? = null

    @Suppress("MagicNumber")
    override fun init(savedInstanceState: Bundle?) {
        initView()
        initListener()
        bindVM()
        handleEvent()
    }

    private fun initView() {

        binding.rvLanguage.adapter = languageAdapter
        binding.rvLanguage.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Scrolling down hides the choose-language hint; scrolling up shows it again only
                // when the first row is visible and nothing is selected yet.
                when {
                    dy > 0 -> {
                        binding.imgChooseLanguage.gone()
                    }

                    dy < 0 -> {
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        if (layoutManager.findFirstVisibleItemPosition() == 0 && selectionLanguageCode == null) {
                            binding.imgChooseLanguage.visible()
                        }
                    }
                }
            }
        })

        // setApplicationLocales recreates the activity, and the flag lives in the view model, so
        // after a confirmed choice the ad is not refreshed again.
        isNeedRefreshAd = !viewModel.isConfirmSelectLanguage

        viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeLanguageConfig.first)
        // Repopulates the ad that the view model kept, so the slot is not left empty after
        // recreation.
        viewModel.nativeAd?.let {
            viewNativeAd.populate(it)
        }

        if (ExperimentKonfig.isShowSetupScreen && !AppUtils.isAdFree()) {
            binding.blurView.visible()
            binding.blurView.setupWith(binding.root as ViewGroup)
                .setFrameClearDrawable(window.decorView.background)
                .setBlurRadius(2f)
                .setBlurAutoUpdate(true)
            // Returning true consumes every touch, so the screen underneath cannot be used while
            // the overlay is visible.
            binding.blurView.setOnTouchListener { _, _ ->
                true
            }

            // Tied to lifecycleScope, so the timer is cancelled if the activity is destroyed
            // first.
            lifecycleScope.launch {
                delay(15.seconds)
                binding.blurView.gone()
            }
        } else {
            binding.blurView.gone()
        }
    }

    private fun initListener() {
        binding.btnDone.safeClickListener {
            if (selectionLanguageCode != null) {
                viewModel.isConfirmSelectLanguage = true
                // A non-null but empty code clears the per-app locale list, while any other value
                // is parsed as BCP 47 tags, for example "fr" or "pt-BR".
                if (selectionLanguageCode.isNullOrEmpty()) {
                    AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
                } else {
                    AppCompatDelegate.setApplicationLocales(
                        LocaleListCompat.forLanguageTags(
                            selectionLanguageCode
                        )
                    )
                }
                if (!isFromSetting) startActivity(Intent(this, TimeZoneActivity::class.java)) else finish()
            } else {
                showLongToast(getString(R.string.please_choose_language))
            }
        }
    }

    private fun bindVM() {
        viewModel.adFreeState.onEach {
            // Being ad-free, or having ads turned off remotely, removes both the ad slot and the
            // overlay.
            if (it || !AppKonfig.isShowAdLanguage) {
                binding.blurView.gone()
                viewNativeAd.gone()
            } else {
                viewNativeAd.visible()
            }
        }.flowWithLifecycle(lifecycle, Lifecycle.State.STARTED).launchIn(lifecycleScope)

        // The first list is built from getCurrentAppLanguage(), for example "en-US", or null when
        // no app locale is set; each later tap replaces it, and the initial null state is dropped.
        selectionLanguageFlow
            .drop(1)
            .mapLanguageTags()
            .startWith(getCurrentAppLanguage())
            .mapLanguageList(this)
            .asLiveData()
            .observe(this) { list ->
                languageAdapter.submitList(list)
            }
    }

    private fun handleEvent() {
        onBackPressedDispatcher.addCallback {
            if (!isFromSetting) {
                // The dialog is created on the first back press and reused after that.
                if (exitAppDialog == null) {
                    exitAppDialog = ExitAppDialog(this@LanguageActivity).apply {
                        setOnClickExitListener {
                            killApp()
                        }
                    }
                }
                exitAppDialog?.safeShow()
            } else {
                // When opened from settings, back shows a backward interstitial and finishes once
                // it completes.
                showBackwardInterstitialAds {
                    finish()
                }
            }
        }
    }

    private fun getCurrentAppLanguage(): String? {
        // With no per-app locale set, the list is empty and get(0) returns null.
        return AppCompatDelegate.getApplicationLocales()[0]?.toLanguageTag()
    }

    override fun setupViewBinding(inflater: LayoutInflater): ActivityLanguageBinding {
        return ActivityLanguageBinding.inflate(inflater)
    }

    override fun onAdLoaded(nativeAd: NativeAd) {
        // An ad that arrives after the activity is finishing is destroyed, which releases it
        // instead of storing it.
        if (isDestroyed || isFinishing) {
            nativeAd.destroy()
            return
        }

        lifecycleScope.launch {
            // The block runs each time the activity reaches STARTED; storing the ad in the view
            // model lets it survive recreation.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.nativeAd = nativeAd
                binding.blurView.gone()
            }
        }
    }
}
