/*
 * Keeps one PopChar per character slot and drives them together. setText hands each slot its new
 * character and records the total width before and after, setProgress advances every slot and
 * interpolates the total width, and finishAnimation trims slots left over from longer text. draw
 * places slots left to right by each slot's current width.
 */
package com.weltatix.jike.widget.view.poptext

import android.graphics.Canvas
import android.graphics.Paint

class TextPopLayout(private val metrics: TextMetrics, private val topExtraFunc: () -> Int) {
    private var startWidth = 0F
    private var targetWidth = 0F
    private var currentWidth = 0F
    private var charCount = 0
    val width: Float
        get() = currentWidth

    private val chars = ArrayList<PopChar>()

    fun setText(text: String, animate: Boolean) {
        // update the data
        startWidth = 0F
        targetWidth = 0F
        charCount = text.length

        // update the popChar
        for (popChar in chars) {
            // Summing current widths rather than target widths lets a change start from wherever
            // an interrupted one stood.
            startWidth += popChar.width
        }
        while (chars.size < text.length) {
            chars.add(PopChar(metrics, topExtraFunc))
        }

        for ((index, popChar) in chars.withIndex()) {
            // Slots past the new text get a zero char, so going from "12" to "9" the second glyph
            // rolls out and shrinks, and finishAnimation then removes it.
            popChar.setChar(text.getOrElse(index) { 0.toChar() }, animate)
        }
        for (index in text.indices) {
            targetWidth += metrics.getCharWidth(text[index])
        }
    }

    fun setProgress(progress: Float) {
        for (popChar in chars) {
            popChar.setProgress(progress)
        }
        currentWidth = startWidth + (targetWidth - startWidth) * progress
    }

    fun finishAnimation() {
        currentWidth = targetWidth

        // remove extra popChar if exists
        while (chars.size > charCount) {
            chars.removeAt(chars.size - 1)
        }
    }

    fun draw(canvas: Canvas, textPaint: Paint) {
        for (popChar in chars) {
            popChar.draw(canvas, textPaint)
            canvas.translate(popChar.width, 0f)
        }
    }

    companion object
}
