/*
 * Draws a two-segment stroke whose outer ends meet at a middle point that stays at the origin.
 * setProgress maps an outside value to the progress, and modify or setSize rebuilds the path from
 * it. While progress is under 0.5 the ends move straight up and down from the middle. After that
 * they swing outward by up to 40°. draw places the shape so its bounds are centred horizontally on
 * center.x, with the middle point at center.y.
 */
package com.weltatix.jike.widget.view.anim

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import io.belvinor.android.sdk.graphics.setAlpha
import kotlin.math.cos
import kotlin.math.sin

class TickDrawable : BaseDrawable() {
    private val paint = Paint()
    val bounds = RectF()
    val center = PointF()

    private val startPoint = PointF()
    private val middlePoint = PointF()
    private val endPoint = PointF()
    private val path = Path()

    init {
        paint.run {
            isAntiAlias = true
            color = Color.WHITE
            alpha = 0
            style = Paint.Style.STROKE
            strokeWidth = 5f
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        }
    }

    private var progress = 0f

    fun setProgress(value: Float) {
        // Stays at 0 until the value passes the threshold, then runs from 0 to 1.
        this.progress = computeRatio(value, 0.4f, 0f)
    }

    fun modify(action: TickDrawable.() -> Unit) {
        action(this)
        // The stroke fades in together with progress.
        paint.setAlpha(progress)
        updatePath()
    }

    override fun setSize(width: Int, height: Int) {
        super.setSize(width, height)
        updatePath()
    }

    override fun draw(canvas: Canvas) {
        val dx = center.x - bounds.centerX()
        val dy = center.y
        val count = canvas.save()
        canvas.translate(dx, dy)
        try {
            canvas.drawPath(path, paint)
            applyDebugPaint {
                canvas.drawRect(bounds, this)
            }
        } finally {
            canvas.restoreToCount(count)
        }
    }

    private fun updatePath() {
        // Example with height 1000: radius is 7.5. At progress 0.25, ratio is 0.5, so the ends sit
        // at (0, ±3.75). At progress 1 they sit at about (4.82, ±5.75).
        val radius = height * 0.015000001f / 2
        val ratio = computeRatio(progress, 0.5f)
        if (progress < 0.5f) {
            endPoint.x = 0f
            endPoint.y = radius * ratio
        } else {
            val degree: Double = ratio * 40.0
            val rad = Math.toRadians(degree)
            endPoint.x = sin(rad).toFloat() * radius
            endPoint.y = radius * cos(rad).toFloat()
        }

        // The start point mirrors the end point across y = 0, which keeps the shape symmetric
        // about the middle point.
        startPoint.set(endPoint.x, -endPoint.y)

        path.reset()
        path.moveTo(startPoint.x, startPoint.y)
        path.lineTo(middlePoint.x, middlePoint.y)
        path.lineTo(endPoint.x, endPoint.y)

        bounds.left = middlePoint.x
        bounds.top = startPoint.y
        bounds.right = startPoint.x
        bounds.bottom = endPoint.y
    }

    /**
     * Maps [value] to 0..1 within its side of [threshold]; [belowValue] or
     * [aboveValue], when given, replaces the result on that side.
     */
    private fun computeRatio(
        value: Float,
        threshold: Float,
        belowValue: Float? = null,
        aboveValue: Float? = null
    ): Float {
        // Values outside 0..1 throw IllegalArgumentException, including values passed through
        // setProgress.
        require(value in 0f..1f && threshold in 0f..1f) { "Value must be 0 ~ 1" }

        return if (value < threshold) {
            belowValue ?: value / threshold
        } else {
            aboveValue ?: (value - threshold) / (1 - threshold)
        }
    }
}
