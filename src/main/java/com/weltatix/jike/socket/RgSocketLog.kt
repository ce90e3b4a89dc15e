/*
 * Sends the socket module's info and debug messages to the shared logger under one fixed tag.
 */
package com.weltatix.jike.socket

import com.weltatix.jike.core.log.Logger

object RgSocketLog {

    internal fun logInfo(msg: String) {
        Logger.withTag("RgSocket").info(msg)
    }

    internal fun logDebug(msg: String) {
        Logger.withTag("RgSocket").debug(msg)
    }

}
