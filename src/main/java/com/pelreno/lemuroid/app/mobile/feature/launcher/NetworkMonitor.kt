/*
 * Watches for networks that offer internet access and passes a Boolean to the supplied callback
 * whenever availability may have changed. Construction registers a ConnectivityManager callback
 * and then reports a starting value from the active network, so the callback fires at least once
 * before the constructor returns. A set of live networks makes losing one of several still report
 * true. Call unregister when done, because only it removes the callback.
 */
package com.pelreno.lemuroid.app.mobile.feature.launcher

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.util.Collections

class NetworkMonitor(context: Context, private val onNetworkAvailable: (Boolean) -> Unit) {
    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * This set is synchronized because ConnectivityManager runs these callbacks on its own thread,
     * not the thread that built this object.
     */
    private val networks: MutableSet<Network> = Collections.synchronizedSet(mutableSetOf())

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            networks += network
            // This reports true for every new network, even if another was already up, so the
            // consumer can receive true several times in a row.
            onNetworkAvailable(true)
        }

        override fun onLost(network: Network) {
            // Reports false only when no matching network is left connected.
            networks -= network
            onNetworkAvailable(networks.isNotEmpty())
        }
    }

    private var isRegistered = false

    init {
        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        try {
            if (!isRegistered) {
                connectivityManager.registerNetworkCallback(request, networkCallback)
                isRegistered = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Initialize state
        onNetworkAvailable(isCurrentlyConnected())
    }

    /**
     * Only Wi-Fi, cellular or Ethernet transports count. No active network, or one on any other
     * transport, gives false.
     */
    private fun isCurrentlyConnected(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        val caps = connectivityManager.getNetworkCapabilities(network) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /**
     * A second call, or a call after registration failed, does nothing because isRegistered is
     * then false.
     */
    fun unregister() {
        try {
            if (isRegistered) {
                connectivityManager.unregisterNetworkCallback(networkCallback)
                isRegistered = false
            }
        } catch (e: Exception) {
            // Failures while unregistering are ignored
        }
    }
}
