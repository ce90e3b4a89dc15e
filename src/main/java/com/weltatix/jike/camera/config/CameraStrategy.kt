/*
 * Defines the rules a camera controller consults: how to pick capture and display sizes from the
 * supported list, whether cropping and flash apply, and which lens to start with.
 */
package com.weltatix.jike.camera.config

import android.util.Size

/**
 * 相机策略
 */
interface CameraStrategy {

    /**
     * 相机采集分辨率
     * 根据 previewSize 对应的宽高比关系选择一个最合适的采集分辨率
     */
    fun choosePreviewSize(supportedSizes: List<Size>, previewSize: Size): Size

    /**
     * 相机展示的分辨率
     * 根据 UI 控件大小关系选择一个最合适的展示分辨率
     */
    fun chooseViewSize(supportedSizes: List<Size>, viewSize: Size): Size

    /**
     * 是否进行裁切
     */
    fun isCropEnabled(): Boolean

    /**
     * 是否展示闪光灯
     */
    fun isFlashEnabled(): Boolean


    fun getFacing(): Facing

    enum class Facing {
        BACK, FRONT;

        /**
         * Each facing maps to the other, so two calls return the starting value.
         */
        fun opposite(): Facing {
            return when (this) {
                BACK -> FRONT
                FRONT -> BACK
            }
        }
    }
}
