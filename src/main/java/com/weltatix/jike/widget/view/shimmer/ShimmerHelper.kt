/*
 * Draws on behalf of a ShimmerView. While no animator runs, draw only draws the children. After
 * start, draw renders the children into an offscreen layer and paints a moving gradient over them
 * with SRC_ATOP, so the light band shows only where children left pixels. start creates a looping
 * 1.2 s linear animator whose updates set progress and invalidate the view; stop drops it and
 * invalidates, so the next draw is plain. The view passed in must implement ShimmerView and call
 * draw from its own drawing.
 */
package com.weltatix.jike.widget.view.shimmer

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * Sweeps a light band across the children of [view] from left to right while started.
 */
class ShimmerHelper(private val view: View, @Suppress("UNUSED_PARAMETER") attrs: AttributeSet?) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
    }
    private val shaderMatrix = Matrix()
    private var shaderWidth = 0
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun draw(canvas: Canvas) {
        // Throws ClassCastException when the view is not a ShimmerView.
        val shimmerView = view as ShimmerView
        if (animator == null || view.width == 0 || view.height == 0) {
            shimmerView.drawChildren(canvas)
            return
        }
        // The layer holds only the children, so SRC_ATOP lights their pixels and not whatever lies
        // under the view.
        val count = canvas.saveLayer(0f, 0f, view.width.toFloat(), view.height.toFloat(), null)
        shimmerView.drawChildren(canvas)
        // The gradient is built again only when the width changes; it is half the view wide, going
        // from transparent to HIGHLIGHT and back to transparent.
        if (shaderWidth != view.width) {
            shaderWidth = view.width
            paint.shader = LinearGradient(0f, 0f, view.width / 2f, 0f,
                    intArrayOf(Color.TRANSPARENT, HIGHLIGHT, Color.TRANSPARENT), null, Shader.TileMode.CLAMP)
        }
        // The band starts left of the view and leaves past its right edge.
        shaderMatrix.setTranslate(-view.width / 2f + progress * view.width * 1.5f, 0f)
        // Example: for width 400 the gradient covers 0..200 and the offset runs from -200 at
        // progress 0 to 400 at progress 1, so the band goes from just off the left edge to just
        // past the right; CLAMP leaves everything outside it transparent.
        paint.shader.setLocalMatrix(shaderMatrix)
        canvas.drawRect(0f, 0f, view.width.toFloat(), view.height.toFloat(), paint)
        canvas.restoreToCount(count)
    }

    fun start() {
        // Calling start again while running keeps the current animator and its progress.
        if (animator != null) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = DURATION
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                view.invalidate()
            }
            start()
        }
    }

    fun stop() {
        animator?.let {
            // Removing the listener first means nothing sets progress or invalidates after stop.
            it.removeAllUpdateListeners()
            it.cancel()
        }
        animator = null
        view.invalidate()
    }

    private companion object {
        const val DURATION = 1200L
        /**
         * Half-transparent white at the centre of the band.
         */
        const val HIGHLIGHT = 0x80FFFFFF.toInt()
    }
}
