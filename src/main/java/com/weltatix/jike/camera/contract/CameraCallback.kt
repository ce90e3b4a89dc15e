package com.weltatix.jike.camera.contract

/**
 * [CameraController] 的回调
 */
interface CameraCallback {

    /**
     * 相机打开成功
     */
    fun onCameraOpened(controller: CameraController)

    /**
     * 相机配置完毕
     */
    fun onCameraConfigured(controller: CameraController, params: CameraParams)

    /**
     * 回调错误
     */
    fun onError(e: CameraException)
}
