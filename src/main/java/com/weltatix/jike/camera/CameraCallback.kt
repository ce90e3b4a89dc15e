package com.weltatix.jike.camera

import android.graphics.Bitmap
import com.weltatix.jike.camera.contract.CameraException

/**
 * What a [CameraFragment] reports to its host: each picture taken, and camera errors.
 */
interface CameraCallback {

    fun onPictureTaken(bitmap: Bitmap)

    fun onError(exception: CameraException)
}
