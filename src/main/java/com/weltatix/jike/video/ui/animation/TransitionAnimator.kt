/*
 * Moves and resizes a view from one rectangle to another and, when an aspect ratio is given, also
 * resizes the video inside a play layout between two fitting modes. createAnimator takes a
 * VideoTransitionParams and works out the start and end video sizes once, with calcCover or
 * calcContain. On each frame it places the view through interpolateRect, applyRect and applySize,
 * then runs the update listeners and the size updater. The animator is already started when it is
 * returned.
 */
package com.weltatix.jike.video.ui.animation

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.video.VideoUtils
import com.weltatix.jike.video.ui.widget.VideoPlayLayout
import com.weltatix.jike.widget.animation.AnimatorUtils

object TransitionAnimator {

    fun createAnimator(params: VideoTransitionParams): ValueAnimator {
        val startRect = params.startRect
        val endRect = params.endRect
        val ratio = params.ratio

        // A single value makes the animator run up to 1. Only animatedFraction is read, and it
        // already includes the interpolator set below.
        val animator = ValueAnimator.ofFloat(1f)
        var sizeUpdater: ((Float) -> Unit)? = null

        // A ratio of zero or less, which is the builder's default, skips video sizing, so only the
        // view's rectangle moves.
        if (ratio > 0) {
            params.videoLayout.setFitMode(VideoPlayLayout.FitMode.FIT_MODE_NONE)
            val sizeA = IntArray(2)
            val sizeB = IntArray(2)
            // Both sizes are fixed here from each rectangle's width and height, so each frame only
            // blends two precomputed pairs.
            if (params.startCover) calcCover(intArrayOf(startRect.width(), startRect.height()), sizeA, ratio)
            else calcContain(intArrayOf(startRect.width(), startRect.height()), sizeA, ratio)
            if (params.endCover) calcCover(intArrayOf(endRect.width(), endRect.height()), sizeB, ratio)
            else calcContain(intArrayOf(endRect.width(), endRect.height()), sizeB, ratio)
            // Moves the video size from the start fitting to the end fitting
            sizeUpdater = { fraction ->
                val width = sizeA[0] + ((sizeB[0] - sizeA[0]) * fraction).toInt()
                val height = sizeA[1] + ((sizeB[1] - sizeA[1]) * fraction).toInt()
                params.videoLayout.setVideoSize(width, height)
            }
        }

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // This runs even when the ratio branch was skipped, so the layout always ends in
                // FIT_MODE_CENTER. Android also calls onAnimationEnd after a cancel.
                params.videoLayout.setFitMode(VideoPlayLayout.FitMode.FIT_MODE_CENTER)
                params.endListeners.forEach { it() }
            }
        })

        animator.addUpdateListener {
            val fraction = it.animatedFraction
            // Each frame runs in this order: the view rectangle, then the caller's listeners, then
            // the video size.
            interpolateRect(params.animView, fraction, startRect, endRect)
            params.updateListeners.forEach {
                it(fraction)
            }
            sizeUpdater?.invoke(fraction)
        }

        animator.interpolator = AccelerateDecelerateInterpolator()

        animator.start()
        return animator
    }

    // Video size that fills the whole view, keeping the ratio
    @JvmStatic
    fun calcCover(viewDimenArray: IntArray, videoDimenArray: IntArray, ratio: Float) {
        val wView = viewDimenArray[0]
        val hView = viewDimenArray[1]

        val wV: Int
        val hV: Int

        if (ratio > wView.toFloat() / hView) {
            wV = (hView * ratio).toInt()
            hV = hView
        } else {
            wV = wView
            hV = (wView / ratio).toInt()
        }

        videoDimenArray[0] = wV
        videoDimenArray[1] = hV
    }

    // Video size that fits inside the view, keeping the ratio
    @JvmStatic
    fun calcContain(viewDimenArray: IntArray, videoDimenArray: IntArray, ratio: Float) {
        val wView = viewDimenArray[0]
        val hView = viewDimenArray[1]

        val wV: Int
        val hV: Int

        if (ratio > wView.toFloat() / hView) {
            wV = wView
            hV = (wView / ratio).toInt()
        } else {
            wV = (hView * ratio).toInt()
            hV = hView
        }

        videoDimenArray[0] = wV
        videoDimenArray[1] = hV
    }

    @JvmStatic
    fun isDisabled(): Boolean {
        return !VideoUtils.isVideoSupported()
    }

    /**
     * Returns the rectangle it applied, which AnimatorUtils.interpolateRect computes from f.
     */
    fun interpolateRect(view: View, f: Float, startRect: Rect, endRect: Rect): Rect {
        val curRect = AnimatorUtils.interpolateRect(startRect, endRect, f)
        applyRect(view, curRect)
        return curRect
    }

    fun applyRect(view: View, rect: Rect) {
        // The rectangle's left and top become the view's left and top margins.
        applySize(view, rect.width(), rect.height(), rect.left, rect.top)
    }

    fun applySize(view: View, width: Int, height: Int, leftMargin: Int, topMargin: Int) {
        // The view's layout params must be MarginLayoutParams, or this cast throws
        // ClassCastException. requestLayout is what makes the new size and margins take effect.
        val lp = view.layoutParams as ViewGroup.MarginLayoutParams
        lp.width = width
        lp.height = height
        lp.leftMargin = leftMargin
        lp.topMargin = topMargin
        view.requestLayout()
    }
}
