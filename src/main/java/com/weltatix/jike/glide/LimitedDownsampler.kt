/*
 * A Glide downsample strategy that clamps large requested sizes before handing the scale math to
 * CENTER_OUTSIDE, and always uses QUALITY sample-size rounding.
 */
package com.weltatix.jike.glide

import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy.SampleSizeRounding

/**
 * Caps the shorter requested side at [maxSize] before computing the scale factor.
 */
class LimitedDownsampler(private val maxSize: Int) : DownsampleStrategy() {
    override fun getScaleFactor(sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int): Float {
        var desiredWidth = requestedWidth
        var desiredHeight = requestedHeight
        // Example with maxSize 1500: a request of 2000x3000 has a shorter side of 2000, so the
        // width becomes 1500 and the height stays 3000. If either side is at most 1500, nothing
        // changes. With equal sides, the height is the one clamped.
        if (Math.min(requestedWidth, requestedHeight) > maxSize) {
            val isWidth = requestedWidth < requestedHeight
            if (isWidth) {
                desiredWidth = maxSize
            }
            if (!isWidth) {
                desiredHeight = maxSize
            }
        }
        return DownsampleStrategy.CENTER_OUTSIDE.getScaleFactor(sourceWidth, sourceHeight, desiredWidth, desiredHeight)
    }

    override fun getSampleSizeRounding(sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int): SampleSizeRounding {
        return SampleSizeRounding.QUALITY
    }
}
