/*
 * A non-cancelable exit-confirmation dialog that shows a native ad unless Fox.premium reports the
 * user as ad-free. Building it inflates the layout and wires the buttons. Each onStart takes a
 * preloaded ad or requests one, then fills the chosen top or bottom ad slot with it. Exit
 * dismisses the dialog and then runs the listener given to setOnClickExitListener, while Cancel
 * only dismisses. Two timestamps throttle repeated shows and ad reloads.
 */
package com.pelreno.lemuroid.app.utils.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup.LayoutParams
import com.google.android.gms.ads.nativead.NativeAd
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.extensions.visible
import com.pelreno.lemuroid.app.utils.AppConstants
import com.pelreno.lemuroid.app.utils.NativeAdConfig
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.databinding.DialogExitAppBinding
import fxc.dev.common.Fox
import fxc.dev.common.premium
import fxc.dev.fox_ads.ads
import fxc.dev.fox_ads.nativeAd.view.LazyViewNativeAd

class ExitAppDialog(private val activity: Activity) : Dialog(activity) {

    private val binding by lazy { DialogExitAppBinding.inflate(layoutInflater) }
    private var onClickExitApp: (() -> Unit)? = null

    /**
     * The slot is chosen once, from the remote flag, and later changes to the flag don't move the
     * ad.
     */
    private val viewNativeAd: LazyViewNativeAd by lazy {
        if (ExperimentKonfig.isShowExitNativeTop) {
            binding.viewNativeTop
        } else {
            binding.viewNativeBottom
        }
    }

    private var lastTimeClicked = 0L
    private var lastTimeLoadNativeAd = 0L

    init {
        setContentView(binding.root)
        window?.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Only the two buttons can close the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initView()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every show, so the ad can refresh each time, subject to the load interval.
        if (Fox.premium.isAdFree().not()) {
            loadNativeAd(NativeAdConfig.nativeExitConfig.second)
            viewNativeAd.visible()
        } else {
            viewNativeAd.gone()
        }
    }

    fun setOnClickExitListener(onClickExitApp: () -> Unit) {
        this.onClickExitApp = onClickExitApp
    }

    private fun safeDismiss() {
        if (isShowing) {
            dismiss()
        }
    }

    private fun initView() {
        binding.apply {
            btnExit.isSelected = true
            btnCancel.isSelected = true
            viewNativeAd.setNativeAdLayout(NativeAdConfig.nativeExitConfig.first)
            btnExit.safeClickListener {
                safeDismiss()
                onClickExitApp?.invoke()
            }
            btnCancel.safeClickListener {
                safeDismiss()
            }
        }
    }

    fun safeShow() {
        val currentTime = System.currentTimeMillis()
        // Calls are debounced: after a show at 10,000 ms, a call at 10,500 ms is ignored and one
        // at 11,000 ms shows.
        if (currentTime - lastTimeClicked < 1000) return
        lastTimeClicked = currentTime
        show()
    }

    private fun loadNativeAd(adId: Int) {
        // lastTimeLoadNativeAd starts at 0, so the first load always proceeds. Later loads are
        // skipped while the last populated ad is younger than the interval, which leaves that ad
        // on screen.
        if (System.currentTimeMillis() - lastTimeLoadNativeAd <= AppConstants.TIME_INTERVAL_LOAD_NATIVE_AD.inWholeMilliseconds) return
        Fox.ads.getPreloadNativeAdById(adId)?.let {
            preparePopulateNativeAdView(it)
        } ?: run {
            Fox.ads.preloadNativeAd(adId, {
                preparePopulateNativeAdView(it)
            })
        }
    }

    private fun preparePopulateNativeAdView(nativeAd: NativeAd) {
        // The timestamp is set only when an ad is actually populated, so a request that never
        // calls back doesn't start the interval.
        lastTimeLoadNativeAd = System.currentTimeMillis()
        viewNativeAd.populate(nativeAd)
    }
}
