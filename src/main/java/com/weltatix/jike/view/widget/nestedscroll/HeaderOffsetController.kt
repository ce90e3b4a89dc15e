/*
 * Moves a single view vertically by a stored offset so it collapses by up to its height minus its
 * minimum height, taking part of each nested pre-scroll and easing to either end afterwards. The
 * offset field is the only state; setOffset writes it, places the view and fires updateCallback so
 * the owner can move dependent views. Scrolls arrive through consumeScroll, settle or reset start
 * a ValueAnimator that drives setOffset each frame, and cancelAnimation should run before new
 * manual scrolling so the two do not fight. refreshOffset reapplies the offset after a layout
 * pass.
 */
package com.weltatix.jike.view.widget.nestedscroll

import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.widget.animation.AnimatorUtils
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 头部视图的偏移
 */
class HeaderOffsetController(private val headerView: () -> View?, private val updateCallback: () -> Unit) {

    companion object {
        private val interpolator = AccelerateDecelerateInterpolator()
    }

    /**
     * 0 is fully expanded; consumeHeaderScroll keeps it between -getMaxOffset() and 0.
     */
    private var offset: Int = 0
    private var animator: ValueAnimator? = null

    fun refreshOffset() {
        setOffset(offset)
    }

    /**
     * Returns the pixels taken from dy; anything but a NestedCoordinatorLayout that is not being
     * dragged gets 0, so the whole delta passes on.
     */
    fun consumeScroll(target: View, dy: Int, type: Int): Int {
        val layout = target as? NestedCoordinatorLayout
        return if (layout != null && layout.scrollState != RecyclerView.SCROLL_STATE_DRAGGING) consumeHeaderScroll(target, dy, type) else 0
    }

    private fun getMaxOffset(): Int {
        // Collapsible range, e.g. height 600 and minimumHeight 150 give 450; no view gives 0.
        return headerView()?.let { it.height - it.minimumHeight } ?: 0
    }

    private fun consumeHeaderScroll(view: View, dy: Int, type: Int): Int {
        var consumedDelta = 0
        headerView()?.also {
            val maxOffset = -getMaxOffset()
            when {
                dy > 0 -> {
                    // 往上滚
                    if (offset > maxOffset) {
                        // Clamps at full collapse: offset -100, maxOffset -450, dy 500 gives
                        // min(500, 350) = 350, leaving offset at -450.
                        consumedDelta = min(dy, offset - maxOffset)
                        setOffset(offset - consumedDelta)
                    }
                }

                // Downward scrolls expand the header only under the condition below; otherwise the
                // content scrolls and the header stays put.
                dy < 0 -> {
                    (view as? NestedCoordinatorLayout).let { c ->
                        if (c?.scrollState == 3 ||
                            type == ViewCompat.TYPE_NON_TOUCH && abs((view as? NestedCoordinatorLayout)?.lastFlingVelocity ?: 0) > 3 * 1000
                        ) {
                            // 惯性滑动速度大于 3000 时投递
                            if (offset < 0) {
                                // 没滚到头，先增加 delta
                                consumedDelta = max(dy, offset) // 往下滚
                                // max(dy, offset) stops at 0: offset -100, dy -300 consume -100
                                // and end at 0.
                                setOffset(offset - consumedDelta)
                            }
                        }
                    }
                }
            }
        }
        return consumedDelta
    }

    fun setOffset(offset: Int) {
        this.offset = offset

        headerView()?.also {
            // offsetTopAndBottom moves by a delta, so subtracting the current top puts the view's
            // top exactly at offset.
            it.offsetTopAndBottom(offset - it.top)
            updateCallback()
        }
    }

    fun settle() {
        if (headerView() != null) {
            val maxOffset = getMaxOffset()
            val targetOffset = when {
                // Snaps to the nearer end: with range 450, |offset| below 225 expands to 0,
                // otherwise collapses to -450.
                abs(offset) < maxOffset / 2 -> 0
                else -> -maxOffset
            }
            // Time scales with distance, 200 ms per half range in integer math: offset -100 to 0
            // with half range 225 gives 88 ms; a zero half range gives 0.
            val duration = if (maxOffset / 2 > 0) 200 * abs(offset - targetOffset) / (maxOffset / 2) else 0
            animateTo(targetOffset, duration)
        }
    }

    private fun animateTo(targetOffset: Int, duration: Int) {
        // Already at the target means no animator is created and a running one is left alone.
        if (offset != targetOffset) {
            cancelAnimation()
            animator = ValueAnimator.ofInt(offset, targetOffset).also {
                it.addUpdateListener { setOffset(it.animatedValue as Int) }
                it.interpolator = interpolator
                it.setDuration(duration.toLong())
                it.start()
            }
        }
    }

    fun cancelAnimation() {
        animator?.also {
            AnimatorUtils.cancelAnimator(it, true)
            // Cleared so later calls are no-ops until a new animation starts.
            animator = null
        }
    }

    fun reset() {
        // Returns the header to fully expanded in 200 ms.
        animateTo(0, 200)
    }
}
