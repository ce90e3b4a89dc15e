package com.weltatix.jike.camera.contract

/**
 * 相机异常
 */
class CameraException(message: String, cause: Throwable?) : Exception(message, cause)
