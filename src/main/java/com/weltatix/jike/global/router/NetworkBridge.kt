/*
 * Serves each NetworkState member by reading NetworkStatus on every access; no values are cached.
 */
package com.weltatix.jike.global.router

import com.weltatix.jike.core.contract.NetworkState
import com.weltatix.jike.network.NetworkStatus

/**
 * Maps each NetworkState query onto the NetworkStatus flag it uses.
 */
class NetworkBridge : NetworkState {

    /**
     * Reading this property returns NetworkStatus.isConnected, while assigning to it passes the
     * new value to NetworkStatus.setWifiState.
     */
    override var isConnected: Boolean
        get() = NetworkStatus.isConnected
        set(enabled) {
            NetworkStatus.setWifiState(enabled)
        }

    override val isWifiAvailable get() = NetworkStatus.isWifiAvailable()

    override val isWifi get() = NetworkStatus.isWifi()

    override val is3G get() = NetworkStatus.is3G()

    override val networkName get() = NetworkStatus.networkName

}
