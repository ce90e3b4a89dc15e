/*
 * Draws a speech bubble as one path: a rounded rectangle joined with a triangle, filled and then
 * stroked with that same path when the stroke width is above 0. The body is worked out from bounds
 * on every draw, giving up arrowWidth/2 of height on the arrow's side and inset by half the stroke
 * so the stroke stays inside bounds. setArrow is the only way to move the arrow after
 * construction, and it redraws. Alpha and colour filter go to both paints.
 */
package com.weltatix.jike.widget.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A rounded bubble with a triangular arrow on its top or bottom edge. The arrow is [arrowWidth]
 * wide and half as high; its left end sits [cornerRadius] right of the arrow offset, so an offset
 * of 0 puts it right after the left corner.
 */
class BubbleDrawable @JvmOverloads constructor(
        private val backgroundColor: Int,
        private val cornerRadius: Int,
        private val arrowWidth: Int,
        private val strokeColor: Int = 0,
        private val strokeWidth: Int = 0
) : Drawable() {

    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = backgroundColor
    }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = strokeColor
        strokeWidth = this@BubbleDrawable.strokeWidth.toFloat()
    }
    private val path = Path()
    private val body = RectF()
    /**
     * The arrow points up until setArrow is called; the offset starts at 0.
     */
    private var arrowUp = true
    private var arrowOffset = 0

    fun setArrow(up: Boolean, offset: Int) {
        arrowUp = up
        arrowOffset = offset
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        val peak = arrowWidth / 2f
        val inset = strokeWidth / 2f
        // Example: bounds 0,0,200,100, arrowWidth 20, stroke 2 give peak 10 and inset 1, so an up
        // arrow leaves body 1,11,199,99 and its tip lands at y 1, just inside the top edge.
        body.set(b.left + inset, b.top + inset + if (arrowUp) peak else 0f,
                b.right - inset, b.bottom - inset - if (arrowUp) 0f else peak)
        // Example: offset 30 and cornerRadius 8 put the arrow over x 38..58 with its tip at 48;
        // the offset is not clamped, so the caller keeps it within the body's straight edge.
        val arrowLeft = b.left + arrowOffset + cornerRadius.toFloat()
        path.reset()
        path.addRoundRect(body, cornerRadius.toFloat(), cornerRadius.toFloat(), Path.Direction.CW)
        // The union merges the triangle into the body, so the stroke outlines the combined shape
        // and draws no line where the triangle meets the body.
        val arrow = Path()
        if (arrowUp) {
            arrow.moveTo(arrowLeft, body.top)
            arrow.lineTo(arrowLeft + peak, body.top - peak)
            arrow.lineTo(arrowLeft + arrowWidth, body.top)
        } else {
            arrow.moveTo(arrowLeft, body.bottom)
            arrow.lineTo(arrowLeft + peak, body.bottom + peak)
            arrow.lineTo(arrowLeft + arrowWidth, body.bottom)
        }
        arrow.close()
        path.op(arrow, Path.Op.UNION)
        canvas.drawPath(path, fillPaint)
        // With a zero stroke width only the fill is drawn.
        if (strokeWidth > 0) {
            canvas.drawPath(path, strokePaint)
        }
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        strokePaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        fillPaint.colorFilter = colorFilter
        strokePaint.colorFilter = colorFilter
        invalidateSelf()
    }

    /**
     * Always translucent, because the corners and the area beside the arrow stay uncovered.
     */
    @Suppress("OVERRIDE_DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
