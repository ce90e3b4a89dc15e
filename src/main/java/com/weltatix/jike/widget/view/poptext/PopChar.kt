/*
 * Animates one character slot of the text: setChar records the old and new glyph and the width to
 * move from, setProgress turns a 0..1 fraction into vertical offsets, alphas and the current
 * width, and draw paints the outgoing glyph fading out and the incoming one fading in. Call
 * setChar before a run of setProgress calls; draw uses whatever the last setProgress left.
 */
package com.weltatix.jike.widget.view.poptext

import android.graphics.Canvas
import android.graphics.Paint

class PopChar(private val metrics: TextMetrics, private val topExtraFunc: () -> Int) {
    private var forward = false
    private var startX = 0F
    private var endX = 0F
    private var currentX = 0F
    private var oldAlpha = 0
    private var newAlpha = 0
    private var oldOffset = 0F
    private var newOffset = 0F

    private var previousChar = ' '
    private var currentChar = ' '

    val width: Float
        get() = currentX

    fun setChar(newChar: Char, forward: Boolean) {
        this.previousChar = this.currentChar
        this.currentChar = newChar

        startX = currentX
        endX = metrics.getCharWidth(newChar)
        this.forward = forward
    }

    fun setProgress(progress: Float) {
        // At the end the old glyph is dropped, so draw takes the single static glyph path.
        if (progress == 1f) {
            previousChar = currentChar
        }
        val lineHeight = metrics.lineHeight

        if (forward) {
            // Forward: at progress 0 the new glyph sits one line below and the old one at rest; at
            // 1 the new one is at rest and the old one a full line above, so both slide up.
            newOffset = lineHeight * (1 - progress)
            oldOffset = newOffset - lineHeight
        } else {
            newOffset = -lineHeight * (1 - progress)
            oldOffset = newOffset + lineHeight
        }
        // Maps 0 to 0, 0.5 to 127 and 1 to 255, so at the end the new glyph is opaque and the old
        // one invisible.
        newAlpha = ((progress * 256).toInt() - 1).coerceIn(0, 255)
        oldAlpha = 255 - newAlpha
        currentX = startX + (endX - startX) * progress
    }

    fun draw(canvas: Canvas, textPaint: Paint) {
        val topExtra = topExtraFunc().toFloat()
        if (currentChar == previousChar) {
            textPaint.alpha = 255
            canvas.drawText(currentChar.toString(), 0, 1, 0f, topExtra, textPaint)
        } else {
            // A zero char marks an empty slot, so nothing fades out of it.
            if (previousChar != 0.toChar()) {
                textPaint.alpha = oldAlpha
                canvas.drawText(previousChar.toString(), 0, 1, 0f, topExtra + oldOffset, textPaint)
            }

            textPaint.alpha = newAlpha
            canvas.drawText(currentChar.toString(), 0, 1, 0f, topExtra + newOffset, textPaint)
        }
    }
}
