/*
 * Public contract for driving a camera: registering preview and picture callbacks, zooming,
 * capturing, switching lens and reading the maximum zoom. Preview frames arrive as raw bytes
 * together with their width and height.
 */
package com.weltatix.jike.camera.contract

import android.graphics.Bitmap

/**
 * 相机控制器接口，主要向外提供操作相机的能力
 */
interface CameraController {

    fun setPreviewCallback(callback: PreviewFrameCallback)
    fun setPictureCallback(callback: PictureCallback)

    /**
     * 处理滑动缩放
     */
    fun handleZoom(zoom: Float, focusArea: Float? = null)

    /**
     * 拍照
     */
    fun takePicture(callback: PictureCallback)

    /**
     * 切换前/后置
     */
    fun switchCamera()

    /**
     * 获取最大可变焦倍率
     */
    val maxZoom: Float

    interface PreviewFrameCallback {
        fun onPreviewFrame(data: ByteArray, width: Int, height: Int)
    }

    /**
     * 拍照结果回调
     */
    interface PictureCallback {
        fun onPictureTaken(bitmap: Bitmap)
    }
}
