/*
 * Draws an arc-shaped progress indicator: a background arc spanning sweepAngle from startAngle,
 * with a progress arc drawn over it. Setting progress starts a ValueAnimator, or sets the value
 * directly for small changes. Either way the new value goes into animatedSweep and the drawable is
 * invalidated, so draw always reads the latest sweep. Both arcs share one Paint, so draw resets
 * its color, width and shadow before each arc.
 */
package com.weltatix.jike.business.media.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.annotation.ColorRes
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.graphics.withAlpha
import io.belvinor.jellow.R

class ArcProgressDrawable(private val context: Context, private val strokeWidth: Float) : Drawable() {
    /**
     * Full extent of the arc in degrees; progress is a fraction of it, so with 300 a progress of
     * 0.5 targets 150 degrees.
     */
    var sweepAngle: Float = 300F
    var progress: Float = 0F
        set(value) {
            // Ending a running animation first moves animatedSweep to that animation's end value,
            // so the next step starts from a settled sweep.
            if (animator.isRunning) {
                animator.end()
            }
            field = value
            val newSweep = sweepAngle * field
            // Only jumps larger than 10 degrees animate: with sweepAngle 300, going from 0.5 to
            // 0.52 moves 150 to 156 and is applied at once.
            if (Math.abs(newSweep - animatedSweep) > 10) {
                animator.setFloatValues(animatedSweep, newSweep)
                animator.start()
            } else {
                animatedSweep = newSweep
                invalidateSelf()
            }
        }
    private var animatedSweep = 0f
    /**
     * Canvas angles start at 3 o'clock and grow clockwise, so 120 with a 300-degree sweep ends at
     * 60 and leaves a 60-degree gap centred at the bottom.
     */
    var startAngle = 120F
    private val paint = Paint()
    private val arcBounds = RectF()
    private var reversed = true

    @ColorRes
    var backgroundColorRes = R.color.jike_background_gray
    val backgroundColor get() = context.color(backgroundColorRes)

    @ColorRes
    var progressColorRes = R.color.yellow
    val progressColor get() = context.color(progressColorRes)

    private val animator = ValueAnimator().apply {
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            animatedSweep = it.animatedValue as Float
            invalidateSelf()
        }
    }

    init {
        paint.strokeWidth = strokeWidth
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
    }

    override fun onBoundsChange(bounds: Rect) {
        arcBounds.set(bounds)
        // Insetting by the full stroke width, more than the half width a stroke reaches past its
        // path, keeps the arc and its round caps inside the bounds.
        arcBounds.inset(strokeWidth, strokeWidth)
    }

    override fun draw(canvas: Canvas) {
        // draw arc background
        paint.color = backgroundColor.withAlpha(alpha)
        // With reversed set, the background arc is two-thirds of strokeWidth and the progress arc
        // full width; otherwise the widths swap.
        paint.strokeWidth = if (reversed) {
            strokeWidth * 2 / 3
        } else {
            strokeWidth
        }
        // A zero radius clears the shadow left on the shared paint by the previous progress-arc
        // draw.
        paint.setShadowLayer(0f, 0f, 0f, context.color(R.color.white))
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint)
        // draw progress arc
        paint.color = progressColor.withAlpha(alpha)
        paint.strokeWidth = if (reversed) {
            strokeWidth
        } else {
            strokeWidth * 2 / 3
        }
        paint.setShadowLayer(4f, 0f, 0f, context.color(R.color.white))
        // Capped at sweepAngle, so a progress above 1 never draws past the end of the background
        // arc.
        canvas.drawArc(arcBounds, startAngle, Math.min(sweepAngle, animatedSweep), false, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun getAlpha(): Int {
        return paint.alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getIntrinsicWidth(): Int {
        // Intrinsic size follows the current bounds, so it is zero until bounds are set.
        return bounds.width()
    }

    override fun getIntrinsicHeight(): Int {
        return bounds.height()
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }
}
