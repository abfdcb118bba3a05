// Stand-in for the maker's no-internet library (com.foxcode.android.common.nointernet): a lifecycle-aware dialog
// that shows while the device is offline and reports each connectivity state through the connection callback.
package com.foxcode.android.common.nointernet.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** Watches connectivity while the lifecycle is started; offline, it shows a dialog offering the network settings. */
class NoInternetDialog private constructor(
    private val activity: Activity,
    lifecycle: Lifecycle,
    private val properties: NoInternetDialogProperties,
) : DefaultLifecycleObserver {
    private val connectivityManager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val mainHandler = Handler(Looper.getMainLooper())
    private var dialog: AlertDialog? = null
    private var lastReported: Boolean? = null

    // Network callbacks arrive on a ConnectivityManager thread, so the state is re-read on the main thread.
    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            mainHandler.post { update() }
        }

        override fun onLost(network: Network) {
            mainHandler.post { update() }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            mainHandler.post { update() }
        }
    }
    private var watching = false

    init {
        lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        connectivityManager.registerDefaultNetworkCallback(networkCallback)
        watching = true
        update()
    }

    override fun onStop(owner: LifecycleOwner) {
        watching = false
        connectivityManager.unregisterNetworkCallback(networkCallback)
        mainHandler.removeCallbacksAndMessages(null)
        // The state is reported afresh on the next start.
        lastReported = null
        dialog?.dismiss()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        dialog = null
    }

    private fun update() {
        if (!watching) return
        val connected = isConnected()
        if (connected) dialog?.dismiss() else showDialog()
        if (connected != lastReported) {
            lastReported = connected
            properties.connectionCallback?.hasActiveConnection(connected)
        }
    }

    /** Online = the active network runs over Wi-Fi, cellular or Ethernet (as the app's own NetworkMonitor judges). */
    private fun isConnected(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val capabilities = connectivityManager.getNetworkCapabilities(network) ?: return false
        return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    private fun showDialog() {
        if (activity.isFinishing || dialog?.isShowing == true) return
        if (dialog == null) {
            dialog = AlertDialog.Builder(activity)
                .setTitle(properties.noInternetConnectionTitle)
                .setMessage(properties.noInternetConnectionMessage)
                .setCancelable(false)
                .setPositiveButton(properties.wifiOnButtonText) { _, _ -> openSettings(Settings.ACTION_WIFI_SETTINGS) }
                .setNegativeButton(properties.mobileDataOnButtonText) { _, _ ->
                    openSettings(Settings.ACTION_DATA_ROAMING_SETTINGS)
                }
                .create()
        }
        dialog?.show()
    }

    private fun openSettings(action: String) {
        activity.startActivity(Intent(action))
    }

    class Builder(private val activity: Activity, private val lifecycle: Lifecycle) {
        val dialogProperties = NoInternetDialogProperties()

        fun build(): NoInternetDialog = NoInternetDialog(activity, lifecycle, dialogProperties)
    }
}
