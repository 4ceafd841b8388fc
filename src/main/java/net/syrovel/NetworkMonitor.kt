/*
 * Keeps a volatile connected flag in step with system connectivity. startMonitoring sets it from
 * the active network and registers a callback for internet-capable Wi-Fi or cellular networks.
 * onAvailable sets the flag and refetches both custom and remote config. onLost clears the flag
 * only when the lost network was the active one or no network is active. stopMonitoring
 * unregisters the callback but leaves both fields set.
 */
package net.syrovel

import ad.callback.SdkBootstrap
import ads.sdk.Logger
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.net.NetworkRequest
import app.ad.custom.CustomConfigManager
import ad.config.RemoteConfigManager

/** 监听网络可用性，恢复时补拉远程配置 */
object NetworkMonitor {
    @Volatile
    private var connected = true
    var networkCallback: ConnectivityManager.NetworkCallback? = null
    var connectivityManager: ConnectivityManager? = null
    fun onNetworkRestored() {
        Logger.log(Logger.tag, StringCipher.StringLookup.lookup("", ""))
        connected = true
        // Android delivers onAvailable right after registration for each matching network already
        // up, so both configs are fetched at start and again for every network that appears.
        CustomConfigManager.fetchConfig()
        RemoteConfigManager.fetchRemoteConfig()
    }
    fun onNetworkLost() {
        Logger.log(Logger.tag, StringCipher.StringLookup.lookup("", ""))
        connected = false
    }
    fun isConnected(): Boolean {
        return connected
    }
    fun startMonitoring() {
        val systemService = SdkBootstrap.application.getSystemService(StringCipher.StringLookup.lookup("", ""))
        connectivityManager = systemService as ConnectivityManager
        var activeNetworkInfo: NetworkInfo? = null
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager!!.activeNetworkInfo
        }
        // Only the unavailable case writes the flag; otherwise it keeps its current value.
        val isNetworkUnavailable = activeNetworkInfo == null || !activeNetworkInfo.isConnected || !activeNetworkInfo.isAvailable
        if (isNetworkUnavailable) {
            Logger.log(Logger.tag, StringCipher.StringLookup.lookup("", ""))
            connected = false
        }
        val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).addTransportType(NetworkCapabilities.TRANSPORT_WIFI).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR).build()
        networkCallback = object : ConnectivityManager.NetworkCallback()
        {
            override fun onAvailable(network: Network) {
                onNetworkRestored()
            }
            override fun onLost(network: Network) {
                // Another network (Wi-Fi or cellular) may still carry the connection
                val active = connectivityManager?.activeNetwork
                if (active == null || active == network) onNetworkLost()
            }
            override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {

            }
        }
        // Callbacks arrive on a system thread, which is why the flag is volatile.
        connectivityManager?.registerNetworkCallback(request, networkCallback!!)
    }
    fun stopMonitoring() {
        if (networkCallback != null && connectivityManager != null) {
            connectivityManager!!.unregisterNetworkCallback(networkCallback!!)
        }
    }
}
