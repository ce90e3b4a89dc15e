/*
 * Caches a paint's line height, baseline offset and per-character widths so frames avoid
 * re-measuring; call refresh after the paint's text size changes.
 */
package com.weltatix.jike.widget.view.poptext

import android.graphics.Paint

class TextMetrics(private val textPaint: Paint) {
    val lineHeight: Float
        get() = _lineHeight

    val baseline: Float
        get() = _baseline

    private val widthCache = HashMap<Char, Float>()
    private var _lineHeight = 0F
    private var _baseline = 0F

    init {
        refresh()
    }

    fun refresh() {
        widthCache.clear()
        val metrix = textPaint.fontMetrics
        // With top -20 and bottom 5, this gives a line height of 25 and a baseline of 20, the drop
        // from the line top to the baseline.
        _lineHeight = metrix.bottom - metrix.top
        _baseline = -metrix.top
    }

    fun getCharWidth(char: Char): Float {
        return widthCache[char] ?: textPaint.measureText(char.toString()).apply { widthCache[char] = this }
    }
}
