/*
 * Bundles the configured sizes and zoom limit for one camera session. Only previewSize can be read
 * from outside; the other values appear only in toString's multi-line debug text, which leaves out
 * the supported sizes list.
 */
package com.weltatix.jike.camera.contract

import android.util.Size

/**
 * 相机的一些配置
 */
class CameraParams(
        private val tag: String,
        /**
         * 预览尺寸
         */
        val previewSize: Size,
        /**
         * 显示区域尺寸
         */
        private val pictureSize: Size,
        /**
         * 相机支持的全部预览尺寸
         */
        private val supportedPreviewSizes: List<Size>,
        /**
         * 最大缩放倍率
         */
        private val maxZoom: Float) {
    override fun toString(): String {
        return "相机 api : $tag\n" +
                "maxZoomRadio:$maxZoom\n" +
                "previewSize:$previewSize \n" +
                "pictureSize:$pictureSize "
    }
}
