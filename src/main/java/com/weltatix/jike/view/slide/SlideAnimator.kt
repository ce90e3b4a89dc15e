/*
 * Slides a view along its Y axis by its own height in response to scrolling. onScroll turns each
 * new scroll position into a delta. animateSlide starts a translation animation when that delta
 * reaches the touch slop and no earlier animation is still running.
 */
package com.weltatix.jike.view.slide

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewConfiguration

/**
 * 根据滚动方向，用平移动画隐藏或显示目标 view
 */
class SlideAnimator(private val targetView: View) {

    private var animator: Animator? = null
    private var lastY: Int = 0
    private val touchSlop: Int

    init {
        touchSlop = ViewConfiguration.get(targetView.context).scaledTouchSlop
    }

    private fun getViewHeight(): Float {
        return targetView.height.toFloat()
    }

    fun animateSlide(dy: Int) {
        if (Math.abs(dy) < touchSlop) return
        val animator = this.animator
        if (animator != null && animator.isRunning) return

        // A positive delta, meaning the scroll position decreased, animates translation from 0 to
        // the view height. For example, lastY 100 and y 60 give dy 40. A negative delta animates
        // back to 0.
        val showUp = dy > 0
        val animHeight = getViewHeight()

        val newAnimator = ValueAnimator.ofFloat(if (showUp) 0f else animHeight, if (showUp) animHeight else 0f)
            .apply {
                addUpdateListener { animation -> targetView.translationY = animation.animatedValue as Float }
            }


        // 只有 view 位于动画起点时才启动动画
        if (showUp && targetView.translationY == 0f ||
            !showUp && targetView.translationY == getViewHeight()
        ) {
            newAnimator.start()
        }

        // The animator is stored even when it was not started, and the check at the top only skips
        // while a stored animator is running.
        this.animator = newAnimator
    }

    fun onScroll(y: Int) {
        animateSlide(lastY - y)
        lastY = y
    }
}
