/*
 * Lets a horizontally scrolling child be pulled past its edges with growing resistance, then
 * slides it back when the touch ends. The nested-scroll callbacks change one shared offset:
 * pre-scroll first returns an existing offset toward zero, and scroll the child could not use
 * increases it, damped and clamped to ±maxOffset. When the scroll stops, settle animates the
 * offset back to 0 and calls onTriggerListener if the pull reached triggerRatio of maxOffset. A
 * positive offset moves the target right, which is a pull at the start edge.
 */
package com.weltatix.jike.view.widget

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import com.weltatix.jike.AppResources
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.widget.animation.AnimatorUtils
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.useAttrs
import kotlin.math.abs

class HorizontalOverScrollLayout @JvmOverloads constructor(context: Context,
                                                           attrs: AttributeSet? = null,
                                                           defStyle: Int = 0)
    : NightFrameLayout(context, attrs, defStyle), NestedScrollingParent2 {
    private val parentHelper = NestedScrollingParentHelper(this)
    var target: View? = null
        get() {
            // Without an explicit target, the first child is moved.
            return field ?: getChildAt(0)
        }
    var onTriggerListener: ((isStart: Boolean) -> Unit)? = null
    var onOffsetListener: ((offset: Int) -> Unit)? = null
    private var maxOffset: Float = context.dip(100f).toFloat()
    private var triggerRatio = 0.75f
    private var settleAnimator: ValueAnimator? = null
    private var offset: Int = 0

    init {
        useAttrs(attrs, AppResources.styleable.HorizontalOverScrollLayout) {
            maxOffset = getDimension(0, context.dip(100f).toFloat())
            triggerRatio = getFloat(1, 0.75f)
        }
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Only touch-driven horizontal scrolls are accepted, so flings never pull the content.
        return axes and ViewCompat.SCROLL_AXIS_HORIZONTAL > 0 && type == ViewCompat.TYPE_TOUCH
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type)
        cancelAnimation()
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        parentHelper.onStopNestedScroll(target, type)
        settle()
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val consumeDx = when {
            // With offset 30 and dx 50, 30 is consumed to bring the offset back to 0, and the
            // child scrolls the remaining 20.
            dx > 0 -> if (offset > 0) dx.coerceAtMost(offset) else 0
            dx < 0 -> if (offset < 0) dx.coerceAtLeast(offset) else 0
            else -> 0
        }
        applyOffset(-consumeDx)
        consumed[0] = consumeDx
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        // The sign flips so that scrolling past the start, which leaves negative dx unconsumed,
        // pushes the content right; at offset 0 the damping is 2, so 40 unconsumed pixels move it
        // 20.
        val dx = -dxUnconsumed / dampFactor
        // The clamp keeps offset plus the step within -maxOffset..maxOffset.
        applyOffset(dx.coerceIn(-maxOffset - offset, maxOffset - offset).toInt())
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Layout puts the child back at its laid-out left, so the current offset is applied again.
        applyOffset(0)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        cancelAnimation()
        applyOffset(-offset)
    }

    private fun cancelAnimation() {
        settleAnimator?.let {
            AnimatorUtils.cancelAnimator(it, true)
            settleAnimator = null
        }
    }

    private fun settle() {
        cancelAnimation()
        if (offset == 0) {
            return
        }

        // Decided from the offset at release: with maxOffset 300px and ratio 0.75, a pull of 225px
        // or more fires.
        val triggered = abs(offset) >= maxOffset * triggerRatio
        val isStart = offset > 0

        val animator = ValueAnimator.ofInt(offset, 0)
        animator.addUpdateListener {
            val value = it.animatedValue as Int
            val currOffset = offset
            // Each frame applies only the difference from the current offset, because applyOffset
            // adds its argument.
            val delta = value - currOffset
            applyOffset(delta)
        }

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) = Unit
            override fun onAnimationEnd(animator: Animator) {
                if (triggered) {
                    onTriggerListener?.invoke(isStart)
                }
            }

            override fun onAnimationCancel(animator: Animator) = Unit
            override fun onAnimationStart(animator: Animator) = Unit
        })
        animator.duration = 200
        animator.start()

        settleAnimator = animator
    }

    private fun applyOffset(delta: Int) {
        offset += delta
        onOffsetListener?.invoke(offset)
        target?.let {
            // The child's left is set to equal offset rather than shifted by delta, so calling
            // this again with 0 is harmless.
            it.offsetLeftAndRight(offset - it.left)
        }
    }

    private val dampFactor: Float
        get() = abs(offset) * 20f / width + 2f
}
