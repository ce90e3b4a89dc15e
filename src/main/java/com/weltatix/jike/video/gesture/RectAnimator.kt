/*
 * Animates a view from one rect to another over 200 ms. prepare copies both rects and stores the
 * view, and it has to come before start, which uses the view with a non-null assertion. start
 * cancels any running animation first. Each frame passes the fraction to
 * TransitionAnimator.interpolateRect.
 */
package com.weltatix.jike.video.gesture

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.video.ui.animation.TransitionAnimator

/**
 * Helper class for rectangle animations
 * Provides smooth transitions between different video card positions
 */
class RectAnimator {
    /**
     * These are private copies, so callers may change their own Rects once prepare has returned.
     */
    private val startRect = Rect()
    private val targetRect = Rect()
    private var animator: ValueAnimator? = null
    private var animView: View? = null
    
    class AnimEndListener(private val onEnd: (() -> Unit)?) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            onEnd?.invoke()
        }
    }
    
    /**
     * The fields are set before the layout-params check, so a failing check still leaves the new
     * rects and view stored.
     */
    fun prepare(startRect: Rect, targetRect: Rect, animView: View) {
        this.startRect.set(startRect)
        this.targetRect.set(targetRect)
        this.animView = animView
        
        // Only support relative layout parent for now
        if (animView.layoutParams !is ViewGroup.MarginLayoutParams) {
            throw IllegalStateException("anim view should add in relative layout")
        }
    }
    
    fun start(onEnd: (() -> Unit)?) {
        cancel()
        
        ValueAnimator.ofFloat(1f).apply {
            addUpdateListener {
                TransitionAnimator.interpolateRect(
                    animView!!,
                    it.animatedFraction,
                    startRect,
                    targetRect
                )
            }
            addListener(AnimEndListener(onEnd))
            duration = 200L
            start()
        }.also {
            animator = it
        }
    }
    
    fun cancel() {
        animator?.let {
            // Removing the listeners before cancel() stops a cancelled run from calling its onEnd,
            // because ValueAnimator.cancel notifies end listeners.
            it.removeAllListeners()
            it.removeAllUpdateListeners()
            it.cancel()
            animator = null
        }
    }
}
