/*
 * Keeps a copy of the source rect from showPicture and runs open and close through one 250 ms
 * decelerating animator. Each frame it interpolates two rects: the port, from the thumbnail frame
 * to the view-fitted frame, and the shown part of the drawable, from the thumbnail's crop to the
 * whole image. isAnimating follows the animator, and a new transition or detaching cancels the
 * running one. When a rect or drawable is missing, the caller is told at once.
 */
package com.weltatix.jike.business.picture.ui.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.animation.DecelerateInterpolator
import com.weltatix.jike.business.picture.PictureAnimationHelper
import com.weltatix.jike.data.server.meta.Picture

/**
 * The zoomable picture of one viewer page. It can open from the picture's on-screen source rect
 * (fadeTo) and close back to it (animateClose): the drawable part a centre-cropped thumbnail shows
 * is mapped onto the source rect and moved to the full-view fit frame by frame, while the progress
 * callback gets the fraction for the background.
 */
class RgPhotoView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : RgBasePhotoView(context, attrs, defStyle) {

    /**
     * Load timings and the drawables involved, shown by the debug tools.
     */
    val debugLog = DebugLog()

    /**
     * True while an open or close animation runs.
     */
    var isAnimating = false
        private set

    private var sourceRect: Rect? = null
    private var animator: ValueAnimator? = null

    /**
     * Records where the picture sits on the screen it was opened from; null opens without a
     * transition.
     */
    fun showPicture(picture: Picture, sourceRect: Rect?) {
        // Copied, so later changes to the caller's Rect do not move the animation's start.
        this.sourceRect = sourceRect?.let { Rect(it) }
    }

    /**
     * Moves the picture from its source rect to the full view; the listener hears the end. Without
     * a source rect or drawable it ends at once.
     */
    fun fadeTo(progress: (Float) -> Unit, listener: Animator.AnimatorListener) {
        runTransition(0f, 1f, progress, listener)
    }

    /**
     * Moves the picture back to its source rect.
     */
    fun animateClose(progress: (Float) -> Unit, listener: Animator.AnimatorListener) {
        runTransition(1f, 0f, progress, listener)
    }

    private fun runTransition(from: Float, to: Float, progress: (Float) -> Unit, listener: Animator.AnimatorListener) {
        // Cancelling first keeps two transitions from writing port rects at the same time.
        animator?.cancel()
        val start = sourceRect
        val drawable = drawable
        // Built from the view's position in its parent, not from 0,0.
        val viewRect = Rect(left, top, right, bottom)
        // This path reports progress 1 for both open and close and calls the listener with
        // throwaway animators; isAnimating never becomes true here.
        if (start == null || drawable == null || drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0 || viewRect.isEmpty) {
            progress(1f)
            listener.onAnimationStart(ValueAnimator())
            listener.onAnimationEnd(ValueAnimator())
            return
        }
        val drawableRect = Rect(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        // The helper returns the thumbnail frame first and the part of the drawable it shows
        // second.
        val (thumbPort, thumbImage) = PictureAnimationHelper.computeFitRects(start, drawableRect).let { it[0] to it[1] }
        // The full-view frame: the whole drawable fitted into the view, centred.
        val fullPort = fitInside(viewRect, drawableRect)
        // Example for a close, from 1 to 0: a fraction of 0.25 reports progress 0.75.
        animator = ValueAnimator.ofFloat(from, to).setDuration(250).apply {
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                val fraction = it.animatedValue as Float
                setPortRects(lerp(thumbPort, fullPort, fraction), lerp(thumbImage, drawableRect, fraction))
                // The callback hears how far the transition has come, 0 at its start, 1 at its end.
                progress(Math.abs(fraction - from))
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    isAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                }
            })
            // Added after the internal listener, so isAnimating is already false when the caller
            // hears the end.
            addListener(listener)
            start()
        }
    }

    private fun fitInside(viewRect: Rect, drawableRect: Rect): Rect {
        // Example: view (0,0,1080,1920) and drawable 1000x500 give scale min(1.08, 3.84) = 1.08.
        // That makes the frame 1080x540 with its top at 690, so Rect(0, 690, 1080, 1230).
        val scale = Math.min(viewRect.width().toFloat() / drawableRect.width(), viewRect.height().toFloat() / drawableRect.height())
        val w = (drawableRect.width() * scale).toInt()
        val h = (drawableRect.height() * scale).toInt()
        val l = viewRect.left + (viewRect.width() - w) / 2
        val t = viewRect.top + (viewRect.height() - h) / 2
        return Rect(l, t, l + w, t + h)
    }

    /**
     * Each edge moves linearly and is truncated to an int; f 0 gives a and f 1 gives b.
     */
    private fun lerp(a: Rect, b: Rect, f: Float) = Rect(
            (a.left + (b.left - a.left) * f).toInt(),
            (a.top + (b.top - a.top) * f).toInt(),
            (a.right + (b.right - a.right) * f).toInt(),
            (a.bottom + (b.bottom - a.bottom) * f).toInt())

    override fun onDetachedFromWindow() {
        // Cancelling also delivers onAnimationEnd, so isAnimating resets and the caller's listener
        // hears the end.
        animator?.cancel()
        super.onDetachedFromWindow()
    }

    /**
     * What the last loads of this view did; reset() clears it when the page is recycled.
     */
    class DebugLog {
        var enabled = false
        var total = 0
        var index = 0
        var width = 0
        var url = ""
        var resourceHash = 0
        var resourceName = ""
        var startTime = 0L
        var endTime = 0L

        /**
         * Puts every field back to its initial value.
         */
        fun reset() {
            enabled = false
            total = 0
            index = 0
            width = 0
            url = ""
            resourceHash = 0
            resourceName = ""
            startTime = 0L
            endTime = 0L
        }
    }
}
