/*
 * A Glide connectivity monitor that listens for the system connectivity broadcast while started
 * and notifies Glide's listener only when the connected state flips. onStart takes a fresh reading
 * and registers the receiver, while onStop and onDestroy unregister it. The isRegistered flag
 * makes register and unregister no-ops when repeated.
 */
package com.weltatix.jike.glide.request

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.bumptech.glide.manager.ConnectivityMonitor
import com.bumptech.glide.util.Preconditions
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.GlobalBroadcastUtil

class RgConnectivityMonitor(
        private val context: Context,

        private val listener: ConnectivityMonitor.ConnectivityListener
) : ConnectivityMonitor {
    var isConnected = false
    private var isRegistered = false

    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Comparing with the previous reading keeps broadcasts that don't change the state
            // from reaching the listener.
            val wasConnected = isConnected
            isConnected = checkConnected(context)
            if (wasConnected != isConnected) {
                Logger.tag("RgConnectivityMonitor").log("connectivity changed, isConnected: $isConnected")
                listener.onConnectivityChanged(isConnected)
            }
        }
    }

    private fun register() {
        if (isRegistered) {
            return
        }
        // Reading before registering means the first broadcast compares against the real current
        // state rather than the initial false.
        isConnected = checkConnected(context)
        GlobalBroadcastUtil.registerReceiver(context, receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        isRegistered = true
    }

    private fun unregister() {
        if (!isRegistered) {
            return
        }
        GlobalBroadcastUtil.unregisterReceiver(context, receiver)
        isRegistered = false
    }

    fun checkConnected(context: Context): Boolean {
        val connectivityManager = Preconditions.checkNotNull(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        var networkInfo: NetworkInfo? = null
        try {
            networkInfo = connectivityManager.activeNetworkInfo
        } catch (e: Throwable) {
            // treat as connected when the status can't be read
            Logger.tag("RgConnectivityMonitor").error(e, "Failed to determine connectivity status when connectivity changed")
            return true
        }

        // No active network counts as disconnected.
        return networkInfo != null && networkInfo.isConnected
    }

    override fun onStart() {
        Logger.tag("RgConnectivityMonitor").log("onStart")
        register()
    }

    override fun onStop() {
        Logger.tag("RgConnectivityMonitor").log("onStop")
        unregister()
    }

    override fun onDestroy() {
        Logger.tag("RgConnectivityMonitor").log("onDestroy")
        unregister()
    }

    companion object
}
