/*
 * Handles drags on a SwipeTarget whose offset is animated between -maxHeight and 0. A parent
 * passes events to shouldIntercept, and once it returns true, to handleTouch. handleTouch scrolls
 * the target by each finger move and, on release, either calls onSwipeRelease or animates the
 * offset back to 0. expand, collapse and the snap-back share one animator field, and any of them
 * called while it runs is ignored.
 */
package com.weltatix.jike.view.widget.swipe

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator

class SwipeController(private val view: SwipeTarget) {

    private var animator: ValueAnimator? = null
    private var lastY = 0f
    private var downY = 0f
    private val flingRatio = 0.2f

    private val velocityTracker: VelocityTracker
    private val maxFlingVelocity: Int
    private val touchSlop: Int

    init {
        val configuration = ViewConfiguration.get(view.context)
        maxFlingVelocity = configuration.scaledMaximumFlingVelocity
        touchSlop = configuration.scaledTouchSlop
        velocityTracker = VelocityTracker.obtain()
    }

    fun shouldIntercept(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.rawY
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.rawY - downY
                // Takes over only for a downward drag longer than the touch slop when the target
                // reports it cannot swipe; lastY is seeded here so the first handled move does not
                // jump.
                if (dy > touchSlop && !view.canSwipe()) {
                    lastY = ev.rawY
                    return true
                }
            }
        }
        return false
    }

    fun handleTouch(event: MotionEvent) {
        if (isAnimating()) {
            return
        }
        event.offsetLocation(0f, view.headerOffset.toFloat())
        velocityTracker.addMovement(event)
        val rawY = event.rawY
        when (event.actionMasked) {
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity.toFloat())
                val velocityY = velocityTracker.yVelocity
                velocityTracker.clear()
                // Velocity is in pixels per second, capped at the system maximum fling. With
                // maxHeight 1000 the threshold is 200, so offset -250 releases, as does a downward
                // fling faster than 1000 px/s.
                if (isPastThreshold() || velocityY > 1000) {
                    view.onSwipeRelease()
                } else {
                    animateToTop()
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = (rawY - lastY)
                // A finger moving down 10 pixels scrolls the target by -10.
                view.scrollBy(-dy.toInt())
            }
            else -> {
            }
        }
        lastY = rawY
    }

    private fun animateToTop() {
        if (isAnimating()) {
            return
        }
        this.animator = startAnimation(ValueAnimator.ofInt(view.offset, 0))
    }

    private fun isAnimating() = animator?.isRunning ?: false

    fun expand() {
        if (isAnimating()) {
            return
        }
        this.animator = startAnimation(ValueAnimator.ofInt(-view.maxHeight, 0))
    }

    /**
     * endCallback runs when the collapse animation ends; if another animation is running, the call
     * is ignored and endCallback never runs.
     */
    fun collapse(endCallback: () -> Unit) {
        if (isAnimating()) {
            return
        }
        val va = ValueAnimator.ofInt(view.offset, -view.maxHeight)
        va.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                endCallback()
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

        })
        startAnimation(va)
        this.animator = va
    }

    /**
     * Each frame writes the animated Int into view.offset over 250 ms.
     */
    private fun startAnimation(animator: ValueAnimator): ValueAnimator {
        animator.duration = 250
        animator.addUpdateListener({ va: ValueAnimator ->
            view.offset = (va.animatedValue as Int)
        })
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.start()
        return animator
    }

    private fun isPastThreshold() = -view.offset > view.maxHeight * flingRatio

}
