/*
 * Handles drag-to-dismiss for a tiled picture by moving attacher.pivot.y. dragTo shifts the pivot
 * with 0.6 damping, capped at one sixth of the view height. notifyScaleChanged turns that
 * displacement into progress for the host presenter, and on release fitTranslation either finishes
 * the host or animates the pivot back. animateTranslation cancels any running animator first, so
 * at most one is alive.
 */
package com.weltatix.jike.business.picture.tile.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import com.weltatix.jike.business.picture.tile.TileGeometry
import com.weltatix.jike.business.picture.ui.PictureView
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.widget.animation.AnimatorUtils

class TileFlingAnimator(private val attacher: TileGeometry) {


    /**
     * Null when the context is not a PictureView, and every host call is then skipped.
     */
    private val host = attacher.view.context as? PictureView

    private var animator: ValueAnimator? = null

    /**
     * Progress callback of type 0, fetched once at construction and reused by notifyScaleChanged.
     */
    private val scaleListener = host?.presenter?.observeProgress(0)

    /**
     * Dismiss threshold, for example 200 for a view 1200 px tall.
     */
    private val slideDistance
        get() = attacher.view.height / SLIDE_DISTANCE_RATIO

    private val boundary
        get() = attacher.offsetX

    fun dragTo(newY: Float, isFinishedRelease: Boolean) {
        // Displacement from the resting offset. With height 1200, a dis of 400 damps to 240, which
        // is above 200, so the pivot clamps to offsetY + 200, or on release it animates to 200 and
        // finishes the host.
        val dis = newY - attacher.offsetY
        if (dis > 0) {
            val newDis = dis * DAMPING_FACTOR
            val ifOut = newDis > slideDistance
            if (isFinishedRelease && ifOut) {
                animateTranslation(0, attacher.pivot.y, slideDistance, 150, true)
            } else {
                attacher.pivot.y = if (ifOut) slideDistance else newDis
                attacher.pivot.y = attacher.offsetY + attacher.pivot.y
            }
        }
        // Drag past boundary on the other side. With boundary 0 and dis -100, the damped offset is
        // 60, so pivot.y becomes offsetY - 60.
        if (dis < boundary) {
            val diff = boundary - dis
            val offset = (Math.min(diff * DAMPING_FACTOR, slideDistance))
            attacher.pivot.y = boundary - offset + attacher.offsetY
        }
    }

    fun notifyScaleChanged() {
        attacher.pivot.y.takeIf { attacher.minScale == attacher.scale() }?.run {
            // Progress is the displacement over three slide distances, for example 300 / 600 =
            // 0.5.
            if ((this - attacher.offsetY) > 0) scaleListener?.invoke((this - attacher.offsetY) / (slideDistance * 3))
            if ((this - attacher.offsetY) < boundary) scaleListener?.invoke((boundary - (this - attacher.offsetY)).toFloat() / (slideDistance * 3))
        }
    }

    fun fitTranslation(fitTranslationCallback: () -> Unit) {
        val loc = attacher.pivot
        if (loc.y - attacher.offsetY >= slideDistance || boundary - (loc.y - attacher.offsetY) >= slideDistance) {
            host?.finish()
        } else {
            // Kept before the callback, which may move the pivot, so the change can be animated
            // from the old position over 300 ms.
            val offset = loc.y
            fitTranslationCallback.invoke()
            if (offset != attacher.pivot.y)
                animateTranslation(255, offset, attacher.pivot.y, 300)
        }
    }

    fun cancelAnimation() {
        animator?.also {
            AnimatorUtils.cancelAnimator(animator, true)
            animator = null
        }
    }

    private fun animateTranslation(
            type: Int,
            startY: Float,
            endY: Float,
            duration: Long,
            shouldQuit: Boolean = false) {
        cancelAnimation()
        animator = ValueAnimator.ofFloat(startY, endY)
                .setDuration(duration)
                .apply {
                    interpolator = AccelerateDecelerateInterpolator()
                    val progressListener = host?.presenter?.observeProgress(type)
                    addUpdateListener {
                        progressListener?.invoke(it.animatedFraction)
                        attacher.pivot.y = it.animatedValue as Float
                        attacher.view.invalidate()
                    }
                    if (shouldQuit) {
                        addListener(object : AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: Animator) {
                                host?.finish()
                            }
                        })
                    }
                    start()
                }
    }

    companion object {

        private const val SLIDE_DISTANCE_RATIO = 6F
        private const val DAMPING_FACTOR = 0.6f
    }
}
