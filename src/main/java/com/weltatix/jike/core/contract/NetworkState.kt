package com.weltatix.jike.core.contract

/**
 * By default the network is connected with Wi-Fi available, on neither Wi-Fi nor 3G, and writes
 * to isConnected are discarded.
 */
interface NetworkState : Component {
    /**
     * @return true if connected
     */
    var isConnected: Boolean
        get() {
            // Reads always return true because the setter stores nothing.
            return true
        }
        set(enabled) {}

    /**
     * is Wi-Fi available?
     */
    val isWifiAvailable: Boolean
        get() {
            return true
        }

    /**
     * is the active network Wi-Fi?
     */
    val isWifi: Boolean
        get() = false

    /**
     * is the active network 3G?
     */
    val is3G: Boolean
        get() = false

    /**
     * return the name of the network
     */
    val networkName: String
        get() = ""

    class NetworkStateImpl : NetworkState
}
