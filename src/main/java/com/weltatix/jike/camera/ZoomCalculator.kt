package com.weltatix.jike.camera

/**
 * Maps a zoom fraction (0 for none, 1 for the most) onto the camera's zoom values between [min]
 * and [max], and back.
 */
internal class ZoomCalculator(private val min: Float, private val max: Float) {

    /** The camera value for a fraction, e.g. an index into Camera.Parameters.zoomRatios. */
    fun toIndex(zoom: Float): Float = min + zoom.coerceIn(0f, 1f) * (max - min)

    /** The fraction for a camera value. */
    fun toZoom(index: Int): Float = if (max == min) 0f else ((index - min) / (max - min)).coerceIn(0f, 1f)

    /** The zoom ratio for a fraction, between [min] and [max]. */
    fun ratio(scale: Float): Float = toIndex(scale)

    /** The fraction for a zoom ratio. */
    fun scale(ratio: Float): Float = if (max == min) 0f else ((ratio - min) / (max - min)).coerceIn(0f, 1f)
}
