/*
 * Tracks changes in network availability so that a caller can ask once whether the network changed
 * since it last checked. available starts true, so only a loss, or a recovery after a loss, sets
 * the change flag.
 */
package com.ys7.ezm.application

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import com.pellalio.vcs.Logger

class NetworkConnectivityCallback : ConnectivityManager.NetworkCallback() {
    private var available: Boolean = true
    /**
     * Null means there has been no change since the last consume.
     */
    private var isNetworkChanged: Boolean? = null

    /**
     * @return 只能消费一次，不允许多处同时消费
     */
    fun consumeGetNetworkChanged(): Boolean {
        // Example: onLost then onAvailable sets the flag; the first call returns true and clears
        // it, and the next call returns false.
        val result = isNetworkChanged
        isNetworkChanged = null
        Logger.d("consumeGetNetworkChanged===result:$result")
        return result ?: false
    }

    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        // Only a change from lost to available counts; repeated onAvailable calls do not set the
        // flag.
        if (!available) {
            isNetworkChanged = true
        }
        available = true
        Logger.d("NetworkConnectivityCallback===onAvailable===isNetworkChanged:${isNetworkChanged}")
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        if (available) {
            isNetworkChanged = true
        }
        available = false
        Logger.d("NetworkConnectivityCallback===onLost===isNetworkChanged:${isNetworkChanged}")
    }

    override fun onCapabilitiesChanged(
        network: Network,
        networkCapabilities: NetworkCapabilities,
    ) {
        super.onCapabilitiesChanged(network, networkCapabilities)
    }
}
