package com.weltatix.jike.business.story.ui.presenter

import android.graphics.Bitmap
import com.weltatix.jike.camera.contract.CameraException

/**
 * The story editor's camera: started and stopped with the camera state, it hands each picture
 * taken to the bitmap callback and each failure to the error callback.
 */
interface CameraController {

    fun startCamera()

    fun stopCamera()

    fun takePicture()

    fun switchCamera()

    fun release()

    fun setBitmapCallback(callback: ((Bitmap) -> Unit)?)

    fun setErrorCallback(callback: ((CameraException) -> Unit)?)
}
