package com.weltatix.jike.camera.config

import android.util.Size
import kotlin.math.abs

/**
 * Width divided by height, e.g. 1920x1080 gives about 1.78.
 */
internal fun Size.aspectRatio(): Double {
    return width / height.toDouble()
}

/**
 * Checks whether this size has the same aspect ratio as [other].
 * @param other  Size to compare with our current size
 * @return identical aspectRatio or not
 */
internal fun Size.aspectRatioEquals(other: Size): Boolean {
    // Cross-multiplication avoids floating-point error; 1280x720 and 1920x1080 both give equal
    // products against 16:9.
    return width * other.height == height * other.width
}


/**
 * 按面积（宽 x 高）比较
 */
internal fun Size.compareTo(other: Size): Int {
    // Area comparison, so 1280x720 and 960x960 are ordered by 921600 against 921600 and compare
    // equal.
    return (width * height).compareTo(other.width * other.height)
}

/**
 * 返回高度最接近 [other] 的尺寸，列表为空时返回 null
 */
internal fun List<Size>.closestHeightTo(other: Size): Size? {
    val iterator = iterator()
    if (!iterator.hasNext()) return null
    var found = iterator.next()
    if (iterator.hasNext()) {
        // Ties keep the earlier element, because only a strictly smaller distance replaces it.
        var minDist = abs(found.height - other.height)
        do {
            val candidate: Size = iterator.next()
            val dist = abs(candidate.height - other.height)
            if (minDist > dist) {
                found = candidate
                minDist = dist
            }
        } while (iterator.hasNext())
    }
    return found
}
