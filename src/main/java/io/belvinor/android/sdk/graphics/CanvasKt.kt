/*
 * Draws a vertical line at x from the range's first value to its last.
 */
package io.belvinor.android.sdk.graphics

import android.graphics.Canvas
import android.graphics.Paint

fun Canvas.drawVerticalLine(x: Int, yRange: IntRange, paint: Paint) {
    drawLine(x.toFloat(), yRange.first.toFloat(), x.toFloat(), yRange.last.toFloat(), paint)
}
