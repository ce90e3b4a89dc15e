/*
 * Collects listeners, an interpolator and a duration through chainable setters, then runs a 0-to-1
 * ValueAnimator. On every frame it produces a rect between startRect and endRect via
 * SwipeBackHelper.computeRect. Each call to startAnimation builds and starts a fresh animator and
 * returns it so the caller can cancel it.
 */
package com.weltatix.jike.view.keyboard

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.animation.Interpolator

internal class RectTransitionAnimator(private val animView: View,
                                      private val startRect: Rect, private val endRect: Rect) {

    private val fractionListeners = arrayListOf<(Float) -> Unit>()
    private val rectListeners = arrayListOf<(Float, Rect) -> Unit>()
    private val animatorListeners = arrayListOf<Animator.AnimatorListener>()
    /**
     * Left null, the ValueAnimator falls back to linear interpolation.
     */
    private var interpolator: Interpolator? = null
    private var duration = 300L

    fun addAnimatorListener(listener: Animator.AnimatorListener) = apply {
        animatorListeners += listener
    }

    fun addFractionListener(listener: (Float) -> Unit) = apply {
        fractionListeners.add(listener)
    }

    fun addRectListener(listener: (Float, Rect) -> Unit) = apply {
        rectListeners.add(listener)
    }

    fun setInterpolator(interpolator: Interpolator) = apply {
        this.interpolator = interpolator
    }

    fun setDuration(duration: Long) = apply { this.duration = duration }

    fun startAnimation(): ValueAnimator {
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {
            // Animator listeners are copied at start. The rect and fraction lists are read on
            // every frame, so later additions to those lists still take effect.
            animatorListeners.forEach(this::addListener)
            addUpdateListener { animation ->
                val fraction = animation.animatedFraction
                val rect = SwipeBackHelper.computeRect(animView, fraction, startRect, endRect)
                // Rect listeners run before fraction listeners within a frame, because their
                // update listener is added first.
                rectListeners.forEach { it.invoke(fraction, rect) }
            }
            addUpdateListener { animation ->
                fractionListeners.forEach { it.invoke(animation.animatedFraction) }
            }
            interpolator = this@RectTransitionAnimator.interpolator
            duration = this@RectTransitionAnimator.duration
        }
        animator.start()
        return animator
    }
}
