/*
 * Draws a filled bump that sticks out sideways from a vertical line, built from a quartic Bézier
 * curve. setSize or modify recomputes the five points and the path, and modify also ties the alpha
 * to the scale. draw shifts the path down by offset * height, and anchor returns the centre of the
 * bounds in those shifted coordinates.
 */
package com.weltatix.jike.widget.view.anim

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import io.belvinor.android.sdk.graphics.setAlpha
import kotlin.math.pow

class CurveDrawable : BaseDrawable() {
    private val paint = Paint().apply {
        isAntiAlias = true
        color = 0x4CFFFFFF
        // Overrides the colour's alpha, so nothing shows until modify sets it from the scale.
        alpha = 0
        style = Paint.Style.FILL
    }
    private var scale = 0f
    private var offset = .5f
    val anchor = PointF()
        get() {
            field.x = bounds.centerX()
            field.y = bounds.centerY() + offset * height
            return field
        }
    val bounds = RectF()

    private val startPoint = PointF()
    private val firstControl = PointF()
    private val middleControl = PointF()
    private val secondControl = PointF()
    private val endPoint = PointF()
    private val path = Path()

    /**
     * Has no effect on the drawing until modify or setSize rebuilds the points.
     */
    fun setScale(value: Float) {
        this.scale = value
    }

    fun setOffset(value: Float) {
        this.offset = value
    }

    /**
     * Runs the action first so the new scale and offset are used in the rebuild; alpha becomes
     * scale * 0.8.
     */
    fun modify(action: CurveDrawable.() -> Unit) {
        action(this)
        updatePoints()
        paint.setAlpha(scale * 0.8f)
    }

    override fun setSize(width: Int, height: Int) {
        super.setSize(width, height)
        updatePoints()
    }

    override fun draw(canvas: Canvas) {
        val dx = 0f
        val dy = offset * height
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

    /**
     * Worked example with height 1000 and width 500 at scale 1: spaceY is 150, the end controls
     * sit at y ±30, and the middle control is at x 90.
     */
    private fun updatePoints() {
        val spaceX = 0f
        val spaceY = height * 0.3f / 2
        val firstOffsetY = 0.19999999f * spaceY
        val secondOffsetY = firstOffsetY
        val middleOffsetX = scale * 0.18f * width

        startPoint.set(spaceX, -spaceY)
        firstControl.set(spaceX, -firstOffsetY)
        middleControl.set(middleOffsetX, 0f)
        secondControl.set(spaceX, secondOffsetY)
        endPoint.set(spaceX, spaceY)

        updatePath()
    }

    /**
     * The path samples 21 points at t = 0, 0.05, … 1 and then closes straight back along x = 0.
     * The bump peaks at t = 0.5, where x = 6 · 90 · 0.0625 = 33.75 in the example, and that value
     * becomes bounds.right.
     */
    private fun updatePath() {
        path.reset()
        path.moveTo(startPoint.x, startPoint.y)
        for (i in 1..20) {
            val t = i * .05f
            path.lineTo(evaluateCurve(t, xSelector), evaluateCurve(t, ySelector))
        }
        path.close()

        bounds.left = evaluateCurve(0f, xSelector)
        bounds.top = evaluateCurve(0f, ySelector)
        bounds.right = evaluateCurve(.5f, xSelector)
        bounds.bottom = evaluateCurve(1f, ySelector)
    }

    // Quartic Bézier curve through the five points, one coordinate at a time.
    private fun evaluateCurve(t: Float, selector: (PointF) -> Float): Float {
        return selector(startPoint) * (1 - t).pow(4) +
                selector(firstControl) * 4 * t * (1 - t).pow(3) +
                6 * selector(middleControl) * t.pow(2) * (1 - t).pow(2) +
                4 * selector(secondControl) * t.pow(3) * (1 - t) +
                selector(endPoint) * t.pow(4)
    }

    companion object {
        private val xSelector: (PointF) -> Float = { it.x }
        private val ySelector: (PointF) -> Float = { it.y }
    }
}
