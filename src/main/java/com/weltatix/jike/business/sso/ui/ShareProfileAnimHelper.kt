/*
 * Animates a profile share screen between a normal layout and an expanded one, toggled by touching
 * the scroll view. A single 0-to-1 ValueAnimator drives all three views: the bottom menu slides
 * down by its own height, the appbar slides up by its height, and the scroll content moves from
 * below the bars to a vertically centered position. The expanded flag flips only when an animation
 * ends, so the next tap reverses the animation if the screen is expanded and starts it otherwise.
 * The views are bound from the activity with ButterKnife.
 */
package com.weltatix.jike.business.sso.ui

import io.belvinor.jellow.R

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.core.util.DisplayUtil

class ShareProfileAnimHelper(activity: Activity) {

    @BindView(R.id.lay_container)
    lateinit var layContainer: View
    @BindView(R.id.appbar)
    lateinit var appbar: View
    @BindView(R.id.scroll_view)
    lateinit var scrollView: View
    @BindView(R.id.lay_bottom_menu)
    lateinit var layBottomMenu: View

    private val animator: ValueAnimator = ValueAnimator.ofFloat(0f, 1f)
    private var expanded: Boolean = false
    /**
     * The content starts pushed below the status bar and action bar.
     */
    private var scrollOffset: Float = (DisplayUtil.statusBarHeight + DisplayUtil.actionBarSize).toFloat()

    init {
        animator.addUpdateListener {
            bottomMenuView.translationY = bottomMenuHeight() * it.animatedFraction
            appbarView.translationY = -appbarHeight() * it.animatedFraction
            // For example, with scrollOffset 200 and a target of 400, a fraction of 0.5 gives 200
            // - (200 - 400) * 0.5 = 300.
            scrollContentView.translationY = scrollOffset - (scrollOffset - scrollTargetOffset()) * it.animatedFraction
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animator: Animator) {
                expanded = !expanded
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }
        })
        ButterKnife.bind(this, activity)
        val params = layContainer.layoutParams as ViewGroup.MarginLayoutParams
        // The container's top margin is cleared, and the scroll view is shifted down by
        // scrollOffset instead.
        params.topMargin = 0
        layContainer.layoutParams = params

        scrollView.translationY = scrollOffset

        scrollView.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                // Taps during an animation are ignored, so the expanded flag and the direction
                // stay in step.
                if (animator.isRunning) {
                    return@setOnTouchListener false
                }
                if (expanded) {
                    animator.reverse()
                } else {
                    animator.start()
                }
            }
            // The touch is never consumed, so the scroll view still handles its own scrolling.
            false
        }
    }

    private fun bottomMenuHeight() = layBottomMenu.height

    private fun appbarHeight() = appbar.height

    // Offset that centers the scroll content vertically on the screen
    private fun scrollTargetOffset(): Float {
        // For example, a content height of 1800 and a scroll view 1000 tall give (1800 - 1000) / 2
        // = 400.
        return (DisplayUtil.contentHeight - scrollView.height).toFloat() / 2
    }

    val scrollContentView: View
        get() {
            return scrollView
        }

    val appbarView: View
        get() {
            return appbar
        }

    val bottomMenuView: View
        get() {
            return this.layBottomMenu
        }
}
