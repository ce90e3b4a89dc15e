/*
 * Sends info, debug and throwable messages to the shared Logger under one fixed tag for camera
 * code.
 */
package com.weltatix.jike.camera

import com.weltatix.jike.core.log.Logger

internal object CameraLog {

    fun logInfo(message: String) {
        Logger.withTag("Camera").info(message)
    }

    fun logDebug(message: String) {
        Logger.withTag("Camera").debug(message)
    }

    fun logException(e: Exception) {
        Logger.withTag("Camera").logThrowable(e)
    }
}
