/*
 * Opens the subscription screen for non-premium users and, if that screen comes back cancelled,
 * follows up with a sale-off offer. Each constructor registers a StartActivityForResult launcher
 * whose callback is handleResult, and keeps the host activity for building intents.
 */
package com.pelreno.lemuroid.app.utils.helper

import android.app.Activity
import android.content.Intent
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import com.pelreno.lemuroid.app.mobile.feature.saleoff.HolidayType
import com.pelreno.lemuroid.app.mobile.feature.saleoff.HolidayUtils
import com.pelreno.lemuroid.app.mobile.feature.saleoff.SaleOffHolidayActivity
import com.pelreno.lemuroid.app.mobile.feature.subscription.SubscriptionActivity
import com.pelreno.lemuroid.app.utils.AppUtils
import com.pelreno.lemuroid.app.utils.dialog.DialogSaleOff
import com.pelreno.lemuroid.app.utils.remote_config.ExperimentKonfig

class LaunchForResult {
    private var hostActivity: Activity?
    private var launcher: ActivityResultLauncher<Intent>?

    constructor(activity: ComponentActivity) {
        hostActivity = activity
        // registerForActivityResult has to be called before the host reaches STARTED, so create
        // this object while the host is being set up.
        launcher =
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                handleResult(it)
            }
    }

    constructor(fragment: Fragment) {
        // requireActivity throws if the fragment is not yet attached.
        hostActivity = fragment.requireActivity()
        launcher =
            fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                handleResult(it)
            }
    }

    fun launchInApp() {
        val activity = hostActivity ?: return
        if (AppUtils.isPremium()) return
        launcher?.launch(Intent(activity, SubscriptionActivity::class.java))
    }

    private fun handleResult(it: ActivityResult) {
        val activity = hostActivity ?: return
        // Only a cancelled return counts, and only for a still non-premium user with the remote
        // flag on.
        if (it.resultCode == Activity.RESULT_CANCELED &&
            !AppUtils.isPremium() &&
            ExperimentKonfig.isShowDialogSaleOff
        ) {
            val holidayType = HolidayUtils.getUpcomingHoliday()
            // With no upcoming holiday a generic dialog shows over the host; otherwise the holiday
            // screen receives the type as the "holiday_type" extra.
            if (holidayType == HolidayType.NONE) {
                DialogSaleOff(activity).showDialog()
            } else {
                val intent = Intent(activity, SaleOffHolidayActivity::class.java)
                intent.putExtra("holiday_type", holidayType)
                activity.startActivity(intent)
            }
        }
    }
}
