/*
 * Picks sizes for a back-facing camera with cropping and flash enabled. For display it looks only
 * at sizes larger than 480x320, trying an exact match to the view first, then the largest size
 * within 0.15 of the view's aspect ratio, then the largest of them. For capture it returns the
 * scan size, or otherwise the largest size at or below 640x480.
 */
package com.weltatix.jike.camera.config

import android.util.Size
import com.weltatix.jike.scan.utils.ScanConfig
import kotlin.math.abs

/**
 * 最佳宽高
 */
class WideCameraStrategy : CameraStrategy {
    private val cropEnabled = true
    private val flashEnabled = true
    private val facing: CameraStrategy.Facing = CameraStrategy.Facing.BACK

    override fun isCropEnabled(): Boolean = cropEnabled

    override fun isFlashEnabled(): Boolean = flashEnabled


    /**
     * Example: for a 1080x1920 view (ratio 0.5625), 720x1280 passes the 0.15 test and 1920x1080
     * (ratio 1.78) fails it. If no size exceeds 480x320, the smallest supported size is used; an
     * empty list throws.
     */
    override fun chooseViewSize(supportedSizes: List<Size>, viewSize: Size): Size {
        val select = supportedSizes.sortedWith(SizeComparator)
                .filter { it.compareTo(WIDE_SIZE) > 0 }
        //尽量选尺寸等于控件的
        return select
                .firstOrNull { it == viewSize }
                //比较控件宽高和Size的比例
                ?: select
                .asReversed()
                .firstOrNull { abs(it.aspectRatio() - viewSize.aspectRatio()) < 0.15 }

                ?: select
                .lastOrNull()

                ?: supportedSizes.sortedWith(SizeComparator).firstOrNull()

                ?: throw IllegalArgumentException("Camera supportedSize list is empty")
    }

    override fun getFacing(): CameraStrategy.Facing {
        return facing
    }

    override fun choosePreviewSize(supportedSizes: List<Size>, previewSize: Size): Size {

        // Scan mode bypasses the supported list entirely.
        if (ScanConfig.scanEnabled) {
            return Size(ScanConfig.width, ScanConfig.height)
        }
        val sortedSizes = supportedSizes.sortedWith(SizeComparator)
        // Sorted ascending, so this takes the largest size at or below 640x480;
        // if every size is larger, the largest one is used.
        val select = sortedSizes
                .lastOrNull { it.compareTo(DEFAULT_SIZE) <= 0 }
                ?: sortedSizes.lastOrNull()
                ?: throw IllegalArgumentException("Camera supportedSize list is empty")
        return select
    }

    companion object {
        /**
         * Display candidates need an area strictly above 480*320 = 153,600.
         */
        private val WIDE_SIZE = Size(480, 320)
        private val DEFAULT_SIZE = Size(640, 480)
    }
}
