package com.weltatix.jike.camera.contract

import android.hardware.Camera

/**
 * How the back camera's sensor is mounted. On most devices it is turned by 90 degrees; on some
 * it is turned by 270, so the preview must be turned the other way and frames come upside down.
 */
object DeviceOrientation {

    @Suppress("DEPRECATION")
    private val sensorOrientation: Int by lazy {
        val info = Camera.CameraInfo()
        (0 until Camera.getNumberOfCameras()).forEach { id ->
            Camera.getCameraInfo(id, info)
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return@lazy info.orientation
            }
        }
        90
    }

    /**
     * True when the back sensor is mounted at 270 degrees.
     */
    @JvmStatic
    fun isReversed(): Boolean = sensorOrientation == 270

    /**
     * On a reversed sensor the mask's window does not map onto the frame, so the whole frame is
     * scanned.
     */
    @JvmStatic
    fun shouldScanFullFrame(): Boolean = isReversed()
}
