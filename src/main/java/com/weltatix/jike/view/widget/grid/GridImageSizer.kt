/*
 * Computes display dimensions for a single grid picture by fitting its aspect ratio, clamped
 * between 9:16 and 16:9, into a maximum width and height box and shrinking whichever side would
 * overflow. The one-size overload builds that box as two thirds by one half of the available
 * width.
 */
package com.weltatix.jike.view.widget.grid

import java.util.Locale
import kotlin.math.max
import kotlin.math.min

/**
 * 针对 grid pic 按最大长度临界情况确定尺寸
 */
object GridImageSizer {
    @JvmStatic
    fun fitSize(srcSizes: IntArray, availableWidth: Int): IntArray {
        return fitSize(srcSizes, intArrayOf(availableWidth * 2 / 3, availableWidth / 2))
    }

    @JvmStatic
    fun fitSize(srcSizes: IntArray, maxSizes: IntArray): IntArray {
        if (srcSizes.size != 2 || maxSizes.size != 2) {
            throw IllegalArgumentException(String.format(Locale.US,
                    "Source sizes and max size's length should be 2, but really is src: %s max: %s",
                    srcSizes.size, maxSizes.size))
        }

        var widthInMax = maxSizes[0]
        var heightInMax = maxSizes[1]
        if (srcSizes[0] != 0 && srcSizes[1] != 0) {
            // 不能太长不能太宽
            val ratio = max(9f / 16, min(srcSizes[0].toFloat() / srcSizes[1], 16f / 9))
            // With a 560x420 box, a 600x1200 source gives ratio 0.5, clamped to 0.5625 and below
            // 1.333, so the width becomes 236.
            if (ratio < widthInMax.toFloat() / heightInMax) {
                widthInMax = (heightInMax * ratio).toInt()
            } else {
                heightInMax = (widthInMax / ratio).toInt()
            }
        } else {
            // A zero source side yields a square whose side is the box height.
            widthInMax = heightInMax
        }
        return intArrayOf(widthInMax, heightInMax)
    }
}
