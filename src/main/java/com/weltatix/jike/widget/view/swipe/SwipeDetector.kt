/*
 * Turns a touch that starts near the left edge into a horizontal drag fraction and a vertical
 * position fraction, and passes both to onProgress. On release it either finishes the swipe or
 * springs the drag back to zero. downX, xFraction and yFraction persist between events, and every
 * change goes through dispatchUpdate so the callback sees fresh values. A VelocityTracker lives
 * from an accepted ACTION_DOWN until finishSwipe, and a running reset animation blocks new
 * gestures.
 */
package com.weltatix.jike.widget.view.swipe

import android.animation.ValueAnimator
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import androidx.core.math.MathUtils
import io.belvinor.android.sdk.core.view.doOnDetach
import kotlin.math.abs

class SwipeDetector constructor(val view: View,
                                private val onProgress: ((Float, Float) -> Unit)?,
                                private val onFinish: (() -> Unit)?,
                                private val onValidate: () -> Boolean) {
    /**
     * Exists only from an accepted ACTION_DOWN until finishSwipe recycles it.
     */
    private var velocityTracker: VelocityTracker? = null
    private var animator: ValueAnimator? = null
    private val maxFlingVelocity: Float

    private var downX = 0F
    private var xFraction = 0F
    private var yFraction = 0.5F

    init {
        val config = ViewConfiguration.get(view.context)
        maxFlingVelocity = config.scaledMaximumFlingVelocity.toFloat()
        // Detaching cancels a running reset so its updater stops calling onProgress on a detached
        // view.
        view.doOnDetach {
            stopAnimator()
        }
    }

    fun handleTouch(e: MotionEvent): Boolean {
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                // Returning false on ACTION_DOWN means the later events of this gesture are not
                // delivered here.
                if (!onValidate() || isAnimating() || e.x >= SwipeDimens.edgeSize) {
                    return false
                }
                velocityTracker?.clear() ?: let {
                    velocityTracker = VelocityTracker.obtain()
                }
                downX = e.x
                dispatchUpdate {
                    yFraction = e.y / view.height
                }
                velocityTracker?.addMovement(e)
            }
            MotionEvent.ACTION_CANCEL -> {
                finishSwipe(false, false)
            }
            MotionEvent.ACTION_UP -> {
                // Complete when swiped far enough or flung fast enough
                val shouldSwipe = if (abs(e.x - downX) >= swipeThreshold) {
                    true
                } else {
                    var swipe = false
                    velocityTracker?.run {
                        // Velocity is in pixels per second, capped at the system maximum fling
                        // speed, and only rightward speed above 500 counts.
                        computeCurrentVelocity(1000, maxFlingVelocity)
                        swipe = xVelocity > 500
                    }
                    swipe
                }
                finishSwipe(shouldSwipe, true)
            }
            MotionEvent.ACTION_MOVE -> {
                dispatchUpdate {
                    // For width 1000, a 150 px drag gives 150 / 300 = 0.5, and leftward drags
                    // clamp to 0.
                    xFraction = MathUtils.clamp((e.x - downX) / swipeThreshold, 0F, 1F)
                    yFraction = e.y / view.height
                }
                velocityTracker?.addMovement(e)
            }
        }

        return true
    }

    private fun finishSwipe(isCompleted: Boolean, shouldAnimate: Boolean) {
        velocityTracker?.apply {
            clear()
            recycle()
        }
        // A recycled tracker must not be reused, so the next ACTION_DOWN obtains a new one.
        velocityTracker = null
        if (isCompleted) {
            completeSwipe()
        } else {
            animateReset(shouldAnimate)
        }
    }

    private fun stopAnimator() {
        animator?.run {
            // Listeners are removed first so cancelling triggers no further dispatchUpdate.
            removeAllUpdateListeners()
            removeAllListeners()
            cancel()
        }
    }

    private fun dispatchUpdate(update: SwipeDetector.() -> Unit) {
        update()
        onProgress?.invoke(yFraction, xFraction)
    }

    /**
     * 完成手势动作
     */
    private fun completeSwipe() {
        // The drag jumps straight back to zero before onFinish runs.
        animateReset(false)
        onFinish?.invoke()
    }

    private fun animateReset(shouldAnimate: Boolean) {
        if (shouldAnimate) {
            val resetAnimator = ValueAnimator.ofFloat(xFraction, 0F)
            resetAnimator.duration = 150
            resetAnimator.addUpdateListener(AnimatorUpdater())
            resetAnimator.start()
            // Kept so isAnimating can reject a new ACTION_DOWN during the 150 ms reset.
            animator = resetAnimator
        } else {
            dispatchUpdate {
                xFraction = 0F
            }
        }
    }

    private fun isAnimating(): Boolean {
        return animator?.isRunning ?: false
    }


    /**
     * Recomputed on each use, so it follows width changes.
     */
    private val swipeThreshold: Float
        get() = view.width * 0.3F

    /**
     * 重置动画的更新器
     */
    inner class AnimatorUpdater : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            // ofFloat makes the animated value a Float.
            val value = animation.animatedValue as Float
            dispatchUpdate {
                xFraction = value
            }
        }
    }
}
