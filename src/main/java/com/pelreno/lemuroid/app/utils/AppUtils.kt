/*
 * Holds app-wide helpers for subscription state, connectivity monitoring, the notification
 * permission and purchase-screen outcomes. Premium and ad-free checks delegate to Fox.premium on
 * every call, so nothing is cached here. onGamePlay opens the subscription screen through a
 * launcher the caller registered, and handleResultInapp reacts to a cancelled result from such a
 * screen. A cancel may lead to a sale-off offer, so a non-subscriber who backs out can meet a
 * second purchase screen.
 */
package com.pelreno.lemuroid.app.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle

import com.foxcode.android.common.nointernet.callbacks.ConnectionCallback
import com.foxcode.android.common.nointernet.ui.NoInternetDialog
import com.pelreno.lemuroid.R
import com.pelreno.lemuroid.app.mobile.feature.saleoff.HolidayType
import com.pelreno.lemuroid.app.mobile.feature.saleoff.HolidayUtils
import com.pelreno.lemuroid.app.mobile.feature.saleoff.SaleOffHolidayActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.shared.GameInteractor
import com.pelreno.lemuroid.app.utils.dialog.DialogSaleOff
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig
import com.pelreno.lemuroid.lib.library.db.entity.Game

import fxc.dev.common.Fox
import fxc.dev.common.premium

object AppUtils {


    fun isPremium(): Boolean {
        return Fox.premium.isSubscribed()
    }

    fun isAdFree(): Boolean {
        return Fox.premium.isAdFree()
    }


    /**
     * Builds a NoInternetDialog bound to the given activity and lifecycle, with localized title,
     * message and button texts; every connectivity report from the dialog is passed to callBack,
     * and a null callBack simply ignores it.
     */
    fun observerNetwork(
        activity: Activity,
        lifecycle: Lifecycle,
        callBack: ((Boolean) -> Unit)? = null
    ) {
        NoInternetDialog.Builder(
            activity,
            lifecycle,
        ).apply {
            dialogProperties.apply {
                setNoInternetConnectionTitle(activity.getString(R.string.no_internet_connection_default_title))
                setNoInternetConnectionMessage(activity.getString(R.string.no_internet_connection_default_message))
                setWifiOnButtonText(activity.getString(R.string.turn_on_wifi_cta))
                setMobileDataOnButtonText(activity.getString(R.string.turn_on_mobile_data_cta))
                connectionCallback = object : ConnectionCallback {
                    override fun hasActiveConnection(hasActiveConnection: Boolean) {
                        callBack?.invoke(hasActiveConnection)
                    }
                }
            }
        }.build()
    }

    fun isNotificationsPermissionGranted(context: Context): Boolean {
        // Below Android 13 (API 33), POST_NOTIFICATIONS is not a runtime permission, so it counts
        // as granted without asking the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
    }


    fun handleResultInapp(result: ActivityResult,activity: Activity) {
        // Only a cancelled result does anything; RESULT_OK or any other code returns without
        // action.
        if (result.resultCode == Activity.RESULT_CANCELED) {
            // Both conditions must hold: the user is not subscribed and the remote-config flag
            // enables the sale-off offer.
            if (AppUtils.isPremium().not() && ExperimentKonfig.isShowDialogSaleOff) {
                val upcomingHoliday = HolidayUtils.getUpcomingHoliday()
                // With no upcoming holiday the generic sale-off dialog shows; otherwise the
                // holiday screen opens with the holiday type under the "holiday_type" extra.
                if (upcomingHoliday == HolidayType.NONE)
                    DialogSaleOff(activity).showDialog()
                else {
                    val intent = Intent(activity, SaleOffHolidayActivity::class.java)
                    intent.putExtra("holiday_type", upcomingHoliday)
                    activity.startActivity(intent)
                }
            }
        }
    }
    fun onGamePlay(
        activity: Activity,
        launcher: ActivityResultLauncher<Intent>,
        gameInteractor: GameInteractor, game: Game
    ) {
        // Subscribers start the game at once; others get the subscription screen instead and the
        // game does not start in this call.
        if (AppUtils.isPremium()) {
            gameInteractor.onGamePlay(game)
        } else {
            launcher.launch(Intent(activity, SubscriptionActivity::class.java))

        }
    }

}
