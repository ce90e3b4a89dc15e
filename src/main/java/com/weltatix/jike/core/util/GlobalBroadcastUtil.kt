/*
 * Registers and unregisters broadcast receivers through a Context and keeps a running count of
 * registrations. A failed registration is reported through Logger with that count instead of being
 * thrown.
 */
package com.weltatix.jike.core.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import com.weltatix.jike.core.log.Logger

object GlobalBroadcastUtil {

    private var registerCount = 0

    class BroadcastRegisterException(msg: String) : Exception(msg)

    @JvmStatic
    fun registerReceiver(context: Context, receiver: BroadcastReceiver, filter: IntentFilter) {
        try {
            context.registerReceiver(receiver, filter)
        } catch (e: Exception) {
            Logger.get().report(BroadcastRegisterException("register broadcast crash! count=$registerCount reason: $e"))
        }
        /**
         * The count rises even when registration failed.
         */
        ++registerCount
    }

    @JvmStatic
    fun unregisterReceiver(context: Context, receiver: BroadcastReceiver) {
        // Exceptions here propagate, and then the count is not decremented.
        context.unregisterReceiver(receiver)
        --registerCount
    }

}
