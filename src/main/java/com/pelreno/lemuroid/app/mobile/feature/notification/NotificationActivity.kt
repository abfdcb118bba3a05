/*
 * Asks for the notification permission, next to a native ad, before the user moves on to
 * MainActivity. Tapping allow starts the system request. A grant swaps the allow and later buttons
 * for a continue button, and a denial opens a dialog that leads to the app's settings page.
 * onResume repeats the permission check, so a grant made in settings also shows continue. Continue
 * and later both open MainActivity in a cleared task, and back either asks to exit or just
 * finishes.
 */
package com.pelreno.lemuroid.app.mobile.feature.notification

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.activity.addCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.base.BaseActivity
import com.pelreno.lemuroid.app.mobile.extensions.gone
import com.pelreno.lemuroid.app.mobile.extensions.killApp
import com.pelreno.lemuroid.app.mobile.extensions.safeClickListener
import com.pelreno.lemuroid.app.mobile.extensions.visible
import com.pelreno.lemuroid.app.mobile.feature.main.MainActivity
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.dialog.ConfirmDialog
import com.pelreno.lemuroid.app.utils.dialog.ExitAppDialog
import com.pelreno.lemuroid.common.displayDetailsSettingsScreen
import com.pelreno.lemuroid.databinding.ActivityNotificationBinding

import dagger.hilt.android.AndroidEntryPoint

import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseActivity::class)
class NotificationActivity : Hilt_NotificationActivity<ActivityNotificationBinding, NotificationVM>() {

    /**
     * This is registered as a property so it exists before the activity starts, as the activity
     * result API requires. The handler branches on whether the user granted the permission.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            lifecycleScope.launch {
                if (isGranted) {
                    displayButtonContinue()
                } else {
                    showPermissionDeniedDialog()
                }
            }
        }

    private var confirmDialog: ConfirmDialog? = null
    private var exitAppDialog: ExitAppDialog? = null

    override fun setupViewBinding(inflater: LayoutInflater): ActivityNotificationBinding = ActivityNotificationBinding.inflate(inflater)

    override val viewModel: NotificationVM by viewModels()

    /**
     * This runs on every return to the screen. The ad load repeats each time, and the continue
     * button shows once the permission is granted anywhere, including from settings.
     */
    override fun onResume() {
        super.onResume()
        loadSingleNative(binding.viewNativeAd)
        if (AppUtils.isNotificationsPermissionGranted(this)) {
            displayButtonContinue()
        }
    }

    override fun init(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        // Edge-to-edge drawing goes behind the system bars, so the root is padded by their insets.
        // Returning the insets unchanged leaves them for child views.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        binding.viewNativeAd.setNativeAdLayout(R.layout.layout_large_native_ad_a)

        binding.btnAllowNoti.safeClickListener {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }

        binding.tvContinue.safeClickListener {
            gotoMain()
        }

        binding.tvMaybeLater.safeClickListener {
            gotoMain()
        }

        // When AppUtils.isPremium() is true, a cached exit dialog appears whose exit action kills
        // the app. Otherwise the screen just finishes.
        onBackPressedDispatcher.addCallback {
            if (AppUtils.isPremium()) {
                if (exitAppDialog == null) {
                    exitAppDialog = ExitAppDialog(this@NotificationActivity)
                    exitAppDialog?.setOnClickExitListener {
                        this@NotificationActivity.killApp()
                    }
                }

                exitAppDialog?.safeShow()
            } else {
                finish()
            }
        }

        // Hide the native ad while the ad-free state is active
        lifecycleScope.launch {
            // Collection stops when the screen drops below STARTED and starts again when it
            // returns, so the ad visibility follows adFreeState only while the screen is visible.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.adFreeState.collect { isAdFree: Boolean ->
                    binding.viewNativeAd.visibility = if (isAdFree) View.GONE else View.VISIBLE
                }
            }
        }
    }

    fun displayButtonContinue() {
        binding.btnAllowNoti.gone()
        binding.tvMaybeLater.gone()
        binding.tvContinue.visible()
    }

    private fun gotoMain() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes this screen and everything under it, so pressing back
        // in MainActivity does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    fun showPermissionDeniedDialog() {
        // The dialog is built once and reused, so its settings listener is attached only when it
        // is first created.
        if (confirmDialog == null) {
            confirmDialog =
                ConfirmDialog(
                    this,
                    getString(R.string.permission_remind_title),
                    getString(R.string.you_have_denied_the_notification_permission),
                    getString(R.string.settings),
                    getString(R.string.cancel),
                )
            confirmDialog?.setOnClickExitListener {
                displayDetailsSettingsScreen()
            }
        }
        confirmDialog?.show()
    }
}
