/*
 * Tracks the refresh pull distance in offset and pushes each change to the refresh view, the owner
 * callback and, only when it differs from the last reported value, the offset listener. Overscroll
 * grows the pull through scrollRefresh, consumeScroll shrinks it, and onRelease first tries to
 * trigger a refresh and then animates to 0 or to the view's refresh height. refreshTriggered
 * limits the refresh listener to one call until finishRefresh clears it, and refreshState passes
 * false to that call when the refresh began from startRefreshAnimation. All animations go through
 * animateOffsetTo, which replaces any running one.
 */
package com.weltatix.jike.view.widget.nestedscroll

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import android.animation.AnimatorListenerAdapter
import com.weltatix.jike.widget.animation.AnimatorUtils
import io.belvinor.android.sdk.widget.refresh.RefreshViewLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * 刷新布局的处理
 * @param refreshView 获取刷新视图
 */
class RefreshController(private val refreshView: () -> RefreshViewLayout?, private val heightUpdateCallback: () -> Unit) {

    companion object {

        private val interpolator = DecelerateInterpolator()
    }

    /**
     * 顶部高度的偏移量
     */
    var offset: Int = 0
        private set
    private var animator: ValueAnimator? = null
    private var refreshListener: ((Boolean) -> Unit)? = null
    /**
     * Set by notifyRefresh and cleared only by finishRefresh.
     */
    private var refreshTriggered = false
    /**
     * Set false by startRefreshAnimation, passed to the listener, then reset to true.
     */
    private var refreshState = true
    /**
     * Last value sent to offsetListener.
     */
    private var lastOffset = 0
    private var offsetListener: ((Int) -> Unit)? = null
    /**
     * Layout height, passed to calcPullScale when pulling.
     */
    private var dragOffset = 0

    fun reapplyOffset() {
        setOffset(offset)
    }

    fun setDragOffset(height: Int) {
        this.dragOffset = height
        refreshView()?.setRefreshHeight(height)
    }

    private fun setOffset(offset: Int) {
        this.offset = offset
        refreshView()?.setPullDistance(offset)
        heightUpdateCallback()
        // Repeated values are not reported again.
        if (this.lastOffset != offset) {
            this.lastOffset = offset
            offsetListener?.invoke(offset)
        }
    }

    private val isOffsetPositive: Boolean
        get() = offset > 0

    fun consumeScroll(dy: Int): Int {
        // Takes upward scroll only while pulled: offset 30 and dy 50 consume 30.
        if (dy > 0 && this.isOffsetPositive) { // 往上滚
            val consumed = min(dy, offset)
            setOffset(offset - consumed)
            return consumed
        }
        return 0
    }

    fun scrollRefresh(dyConsumed: Int) {
        if (dyConsumed < 0) {
            refreshView()?.also {
                // The pull grows only until it reaches the refresh view's height.
                if (offset < it.height) {
                    val delta = max(dyConsumed, -(it.height - offset))
                    // The raw delta is clamped to the remaining room, divided by calcPullScale and
                    // truncated: height 200, offset 150, input -80 give delta -50 and offset 150 +
                    // 50 / scale.
                    setOffset((offset - delta / it.calcPullScale(dragOffset)).toInt())
                }
            }
        }
    }

    fun onRelease(): Boolean {
        // Runs before settling so animateSettle's isRefreshing check sees the state after a
        // trigger.
        tryTriggerRefresh()
        return animateSettle()
    }

    fun cancelAnimation() {
        animator?.also {
            AnimatorUtils.cancelAnimator(it, true)
            animator = null
        }
    }

    private fun tryTriggerRefresh() {
        refreshView()?.also {
            if (it.triggerRefreshIfReady()) {
                notifyRefresh()
            }
        }
    }

    private fun animateSettle(force: Boolean = false): Boolean {
        // Returns true when a pull was present; otherwise the layout is reset and false tells the
        // caller nothing is settling.
        return if (isOffsetPositive) {
            refreshView()?.also {
                val target: Int
                var listener: Animator.AnimatorListener? = null
                // Retracts when short of the refresh height, already refreshing or forced;
                // otherwise holds at the refresh height.
                when (offset < it.heightCanRefresh || it.isRefreshing() || force) {
                    true -> {
                        // 收回
                        target = 0
                        // Only retracting animations finish the view on start and reset it at the
                        // end.
                        listener = RefreshAnimationListener(it)
                    }
                    else -> {
                        // 停到刷新那儿
                        target = it.heightCanRefresh
                    }
                }

                // Duration example: offset 100 to 0 with height 200 gives 100 * 150 / 200 + 150 =
                // 225 ms.
                val duration = abs(target - offset) * 150L / it.height + 150L
                animateOffsetTo(target, duration, listener)
            }
            true
        } else {
            refreshView()?.resetLayout()
            false
        }
    }

    private fun animateOffsetTo(targetOffset: Int, duration: Long, listener: Animator.AnimatorListener?) {
        // No animator starts when already at the target.
        if (refreshView() != null && offset != targetOffset) {
            cancelAnimation()
            animator = ValueAnimator.ofInt(offset, targetOffset).also {
                it.addUpdateListener { setOffset(it.animatedValue as Int) }
                it.interpolator = interpolator
                it.setDuration(duration)
                listener?.also { l -> it.addListener(l) }
                it.start()
            }
        }
    }


    fun startRefreshAnimation() {
        refreshView()?.also {
            val target = it.heightCanRefresh
            if (target > 0) {
                animateOffsetTo(target, 200, object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // The refresh is triggered only after the view reaches its refresh height.
                        tryTriggerRefresh()
                    }
                })
                // The listener receives false when this refresh is triggered.
                refreshState = false
            }
        }
    }

    fun finishRefresh() {
        // force retracts even from the refresh height; clearing the guard lets the next trigger
        // notify.
        animateSettle(true)
        refreshTriggered = false
    }

    fun setOnRefreshListener(listener: (Boolean) -> Unit) {
        this.refreshListener = listener
    }

    fun setOnRefreshOffsetListener(listener: (Int) -> Unit) {
        this.offsetListener = listener
    }

    private fun notifyRefresh() {
        if (refreshTriggered) {
            return
        }
        refreshTriggered = true
        refreshListener?.invoke(refreshState)
        refreshState = true
    }

    internal class RefreshAnimationListener(private val layout: RefreshViewLayout) : AnimatorListenerAdapter() {

        override fun onAnimationStart(animation: Animator) {
            layout.finishRefresh()
        }

        override fun onAnimationEnd(animation: Animator) {
            layout.resetLayout()
        }
    }
}
