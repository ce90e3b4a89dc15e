package com.weltatix.jike.global.router

import com.weltatix.jike.core.contract.NetworkState
import com.weltatix.jike.network.NetworkStatus

/**
 * Maps each NetworkState query onto the NetworkStatus flag it uses.
 */
class NetworkBridge : NetworkState {

    override var isEnabled: Boolean
        get() = NetworkStatus.isConnected
        set(enabled) {
            NetworkStatus.setWifiState(enabled)
        }

    override val isVisible get() = NetworkStatus.isWifiAvailable()

    override val isOffline get() = NetworkStatus.isWifi()

    override val isLocked get() = NetworkStatus.is3G()

    override val mode get() = NetworkStatus.networkName

}
