/*
 * Reports whether two rects overlap; shared edges count as overlap because the comparisons are
 * strict.
 */
package com.weltatix.jike.view.widget.snake

import android.graphics.Rect

fun Rect.isOverlapping(other: Rect): Boolean {
    if (this.left > other.right || this.top > other.bottom || other.left > this.right || other.top > this.bottom) {
        return false
    }
    return true
}
