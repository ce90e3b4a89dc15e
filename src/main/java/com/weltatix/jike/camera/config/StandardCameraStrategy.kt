/*
 * Picks sizes for a back-facing camera with cropping on and flash off. The display size is the
 * supported size whose height is nearest the view's. The capture size is either the fixed scan
 * size or the result of a search among sizes larger than 640x480 that falls back one step at a
 * time.
 */
package com.weltatix.jike.camera.config

import android.util.Size
import com.weltatix.jike.scan.utils.ScanConfig
import kotlin.math.abs

class StandardCameraStrategy : CameraStrategy {
    private val cropEnabled = true
    private var flashEnabled = false
    private val facing: CameraStrategy.Facing = CameraStrategy.Facing.BACK
    override fun isCropEnabled(): Boolean = cropEnabled

    override fun isFlashEnabled(): Boolean = flashEnabled


    /**
     * Only a strictly smaller distance replaces the pick, so ties keep the earliest size in list
     * order; an empty list throws.
     */
    override fun chooseViewSize(supportedSizes: List<Size>, viewSize: Size): Size {
        return supportedSizes.closestHeightTo(viewSize)
                ?: throw IllegalArgumentException("Camera supportedSize list is empty")
    }

    override fun getFacing(): CameraStrategy.Facing {
        return facing
    }

    override fun choosePreviewSize(supportedSizes: List<Size>, previewSize: Size): Size {

        // In scan mode the scan size is returned even when the camera does not list it.
        if (ScanConfig.scanEnabled) {
            return Size(ScanConfig.width, ScanConfig.height)
        }

        // Ascending by area, keeping only sizes whose area is strictly above 640*480, so 640x480
        // itself is dropped.
        val selectSizes = supportedSizes.sortedWith(SizeComparator)
                .filter {
                    it.compareTo(DEFAULT_SIZE) > 0
                }
        // Exact ratio by cross-multiplication: 1280x720 matches 1920x1080 because 1280*1080 and
        // 720*1920 are both 1,382,400.
        val preferredSizes = selectSizes
                .filter {
                    it.aspectRatioEquals(previewSize)
                }

        // 先用推荐的宽高达到的比例进行筛选（例如 1920 * 1080），选取离 height 最近的
        val matchSize = preferredSizes.closestHeightTo(previewSize)
        // 如果推荐的列表里找不到，直接从最大的开始找
                ?: selectSizes.asReversed().firstOrNull { abs(it.aspectRatio() - previewSize.aspectRatio()) < 0.15 }
        // 如果还找不到，去列表最大的
                ?: selectSizes.lastOrNull()
                // 如果还找不到，那就其它可选的全集列表最小的
                ?: supportedSizes.sortedWith(SizeComparator).firstOrNull()
        // This is reached only when supportedSizes is empty, since the last fallback takes the
        // smallest supported size.
        return matchSize ?: throw IllegalArgumentException("Camera supportedSize list is empty")
    }

    companion object {
        private val DEFAULT_SIZE = Size(640, 480)
    }
}
