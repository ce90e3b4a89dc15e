/*
 * Reacts to a camera permission result. When it is granted, it asks the navigator for the camera.
 * If that throws, it asks the permission service for camera and storage permissions. A denial does
 * nothing.
 */
package com.weltatix.jike.global

import android.app.Activity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.PermissionUtil
import io.reactivex.functions.Consumer

class CameraPermissionHandler(val activity: Activity) : Consumer<Any> {
    override fun accept(t: Any?) {
        // The cast throws if the emitted value is not a Boolean.
        onCameraPermission(t as Boolean)
    }

    private fun onCameraPermission(granted: Boolean) {
        if (granted) {
            try {
                Navigator.requestCamera(activity)
            } catch (e: Exception) {
                ServiceHub.permissionService.grantPermissions(activity, *PermissionUtil.cameraStoragePermissions)
            }
        }
    }
}
