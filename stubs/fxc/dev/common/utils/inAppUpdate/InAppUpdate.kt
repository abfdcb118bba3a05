// Stand-in for the maker's common library (fxc.dev.common): the in-app update check over Play In-App Update.
package fxc.dev.common.utils.inAppUpdate

import android.app.Activity
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

/** Starts Play's immediate update flow when Play reports a newer version that may be installed that way. */
fun checkInAppUpdate(activity: Activity) {
    val manager = AppUpdateManagerFactory.create(activity)
    manager.appUpdateInfo.addOnSuccessListener { info ->
        if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
            info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
        ) {
            manager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, REQUEST_CODE_UPDATE)
        }
    }
}

private const val REQUEST_CODE_UPDATE = 1100
