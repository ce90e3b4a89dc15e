/*
 * Draws a filled shape whose top edge is a cubic curve and whose body reaches down to the bottom
 * of the bounds. Both ends of the curve sit waveHeight below the top, while both control points
 * stay a third of baseHeight above it, so the curve bows upward between them. setWaveFraction
 * scales waveHeight against baseHeight and redraws. onBoundsChange places the x positions, and
 * draw refreshes the end heights each time.
 */
package com.weltatix.jike.business.me.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class WaveDrawable : Drawable() {

    private val leftEdge: PointF = PointF()
    private val rightEdge: PointF = PointF()
    private val controlLeft: PointF = PointF()
    private val controlRight: PointF = PointF()
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val path: Path = Path()
    /**
     * Starts at full height, as if the fraction were 1.
     */
    private var waveHeight = baseHeight

    init {
        paint.style = Paint.Style.FILL
        paint.color = ServiceHub.application.color(R.color.jike_background_white)
    }

    fun setWaveFraction(fraction: Float) {
        // For example, a fraction of 0.5 puts the curve ends 15dp below the top, and 0 moves them
        // to the top edge.
        waveHeight = baseHeight * fraction
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        controlLeft.x = 0f
        // With full height the curve's midpoint is 30/8 + 3/8·(−10) + 3/8·(−10) + 30/8 = 0, so it
        // just touches the top edge; smaller fractions push the middle above the bounds.
        controlLeft.y = -baseHeight / 3

        controlRight.x = bounds.width().toFloat()
        controlRight.y = -baseHeight / 3

        leftEdge.x = 0f
        leftEdge.y = waveHeight

        rightEdge.x = bounds.width().toFloat()
        rightEdge.y = waveHeight
    }

    override fun draw(canvas: Canvas) {
        // The ends are refreshed here because setWaveFraction leaves the points alone and
        // onBoundsChange runs only when the size changes.
        leftEdge.y = waveHeight
        rightEdge.y = waveHeight;
        path.reset()
        path.moveTo(leftEdge.x, leftEdge.y)
        path.cubicTo(controlLeft.x, controlLeft.y,
                controlRight.x, controlRight.y,
                rightEdge.x, rightEdge.y)
        // These lines go down to the bottom-right and bottom-left corners so the area under the
        // curve gets filled.
        path.lineTo(bounds.width().toFloat(), bounds.height().toFloat())
        path.lineTo(0f, bounds.height().toFloat())
        path.close()
        canvas.drawPath(path, paint)
    }

    /**
     * Alpha and color filters have no effect; the paint keeps the fixed background color.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    /**
     * Reported as translucent because the area above the curve is left unpainted.
     */
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT

    }

    companion object {
        /**
         * The 30dp base height is converted to pixels once, when the class is first loaded.
         */
        private val baseHeight: Float = ServiceHub.application.dip(30).toFloat();
    }
}
