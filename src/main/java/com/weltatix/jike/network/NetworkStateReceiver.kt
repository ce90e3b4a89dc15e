/*
 * Turns Wi-Fi broadcasts into a connected flag; when it changes, the flag is posted on the event
 * bus and stored in NetworkStatus.
 */
package com.weltatix.jike.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import com.weltatix.jike.global.bus.EventBusHelper

class NetworkStateReceiver : BroadcastReceiver() {
    // Wifi是否连接
    private var wifiConnected: Boolean? = null

    /**
     * Value seen on the previous broadcast, compared against wifiConnected to detect a change.
     */
    private var lastConnected: Boolean? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Read before the update, so the very first broadcast only sets a baseline and never
        // posts.
        val wifiStateKnown = wifiConnected != null
        if (intent.action == WifiManager.NETWORK_STATE_CHANGED_ACTION) {
            val networkInfo = intent.getParcelableExtra<NetworkInfo>(WifiManager.EXTRA_NETWORK_INFO)
            wifiConnected = networkInfo != null && networkInfo.isConnected
        } else if (intent.action == WifiManager.WIFI_STATE_CHANGED_ACTION) {
            val wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN)
            // Enabled or enabling says nothing yet about connectivity, so the broadcast is ignored
            // and lastConnected stays as it was.
            if (wifiState == WifiManager.WIFI_STATE_ENABLED || wifiState == WifiManager.WIFI_STATE_ENABLING) {
                return
            }

            wifiConnected = false
        }

        if (wifiStateKnown && wifiConnected != lastConnected) {
            EventBusHelper.post(FlagHolder(wifiConnected!!))
            NetworkStatus.setWifiState(wifiConnected!!)
        }
        lastConnected = wifiConnected
    }
}
