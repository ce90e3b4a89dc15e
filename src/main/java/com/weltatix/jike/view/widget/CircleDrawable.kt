/*
 * Draws a dot: a filled circle of the given radius with a circle of half that radius painted over
 * its centre, using colors resolved from resource ids through the application. The radius starts
 * at the constructor value and is only ever reduced in onBoundsChange so the dot fits its bounds.
 * The intrinsic size reported to layouts follows the current radius.
 */
package com.weltatix.jike.view.widget

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import com.weltatix.jike.core.ServiceHub
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

/**
 * fillColor and strokeColor are color resource ids, not color values; radius is in pixels and
 * defaults to 8 dip.
 */
class CircleDrawable(fillColor: Int, strokeColor: Int, private var radius: Float = ServiceHub.application.dip(8f).toFloat()) : Drawable() {
    private val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var innerRadius = radius / 2

    init {
        fillPaint.color = ServiceHub.application.color(fillColor)
        strokePaint.color = ServiceHub.application.color(strokeColor)
    }

    companion object {
        fun create(fillColor: Int, strokeColor: Int): CircleDrawable {
            return CircleDrawable(fillColor, strokeColor)
        }

        fun createDefault(): CircleDrawable = create(R.color.jike_text_medium_gray, R.color.jike_text_light_gray)

    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)

        val min = if (bounds == null) -1 else Math.min(bounds.width(), bounds.height())
        // Shrinks only, never grows: with radius 24 and bounds 30 by 40, min is 30 and 24 > 15, so
        // radius becomes 15 and innerRadius 7.5; integer division drops the half pixel for odd
        // sizes.
        if (min > 0 && radius > min / 2) {
            radius = (min / 2).toFloat()
            innerRadius = radius / 2

            invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        // draw the outer circle
        canvas.drawCircle(radius, radius, radius, fillPaint)
        // fill the inner circle
        canvas.drawCircle(radius, radius, innerRadius, strokePaint)
    }

    override fun setAlpha(alpha: Int) {
        fillPaint.alpha = alpha
        strokePaint.alpha = alpha
    }

    override fun setColorFilter(cf: ColorFilter?) {
        fillPaint.colorFilter = cf
        strokePaint.colorFilter = cf
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

    override fun getIntrinsicWidth(): Int {
        return (radius * 2).toInt()
    }

    override fun getIntrinsicHeight(): Int {
        return (radius * 2).toInt()
    }

}
