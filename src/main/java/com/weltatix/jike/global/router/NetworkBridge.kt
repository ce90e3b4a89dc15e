package com.weltatix.jike.global.router

import com.weltatix.jike.core.contract.Settings2
import com.weltatix.jike.network.NetworkStatus

/**
 * Maps each Settings2 query onto the NetworkStatus flag it uses.
 */
class NetworkBridge : Settings2 {

    override fun isEnabled() = NetworkStatus.isConnected

    override fun isVisible() = NetworkStatus.isWifiAvailable

    override fun isOffline() = NetworkStatus.isWifi

    override fun isLocked() = NetworkStatus.is3G

    override fun getMode() = NetworkStatus.getNetworkName()

    override fun setEnabled(enabled: Boolean) {
        NetworkStatus.setWifiState(enabled)
    }

}
