package com.weltatix.jike.camera

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.core.content.ContextCompat

object Camera2Helper {

    /**
     * The camera2 hardware level (CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_*) of the
     * back camera, or null when there is none or it cannot be read.
     */
    @JvmStatic
    fun getSupportedHardwareLevel(context: Context): Int? {
        val manager = ContextCompat.getSystemService(context, CameraManager::class.java) ?: return null
        return try {
            manager.cameraIdList
                    .map { manager.getCameraCharacteristics(it) }
                    .firstOrNull { it.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK }
                    ?.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
        } catch (e: Exception) {
            null
        }
    }
}
