/*
 * Tracks how far the refresh layout is pulled down during nested scrolling, and animates it into
 * place when the gesture ends. scrollBy turns scroll deltas into an offset. setOffset stores that
 * offset, passes it to the layout, moves the layout relative to headerOffset and calls
 * updateCallback. On release the layout may trigger a refresh, which calls the state listener once
 * until completeRefresh clears the loading flag. settle then animates the layout either to its
 * refresh height or back to zero.
 */
package io.belvinor.android.sdk.widget.slide

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.animation.DecelerateInterpolator
import io.belvinor.android.sdk.widget.cancel
import io.belvinor.android.sdk.widget.refresh.RefreshViewLayout
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Controls pull-to-refresh.
 */
internal class RefreshController(
    private val refreshView: () -> RefreshViewLayout?,
    private val updateCallback: () -> Unit
) {

  /**
   * Current pull distance in pixels: 0 means the layout is hidden, and positive values mean it is
   * pulled down.
   */
  private var offset = 0
  private var stateListener: ((Boolean) -> Unit)? = null
  /**
   * Set once the listener has been told about a refresh, and it blocks further notifications until
   * completeRefresh clears it.
   */
  private var loading = false
  private var animator: Animator? = null
  private var dragRatio = 0
  // Base position that the pull offset is added to when placing the refresh layout.
  private var headerOffset = 0
  private var triggered = true

  fun getOffset(): Int = offset

  fun isPulled(): Boolean = offset > 0

  fun refreshOffset() = setOffset(offset)

  private fun setOffset(newOffset: Int) {
    offset = newOffset
    refreshView()?.also {
      it.setPullDistance(newOffset)
      // offsetTopAndBottom moves by a delta, so subtracting the current top leaves the top at
      // headerOffset + newOffset - height. For example, height 100, headerOffset 0 and newOffset
      // 40 put the top at -60, so 40 px show.
      it.offsetTopAndBottom(
          headerOffset + newOffset - it.height - it.top
      )
    }
    updateCallback()
  }

  fun setHeaderOffset(headerOffset: Int) {
    this.headerOffset = headerOffset
    setOffset(offset)
  }

  fun setDragRatio(dragRatio: Int) {
    this.dragRatio = dragRatio
    refreshView()?.setRefreshHeight(dragRatio)
  }

  fun cancelAnimation() = stopAnimator()

  fun reset() = stopAnimator()

  fun scrollBy(dySlide: Int, dyConsumed: Int): Int {
    return refreshView()?.let { layout ->
      val maxOffset = layout.height
      if (dySlide < 0) {
        if (dyConsumed == 0 && offset < maxOffset) {
          // Pulling down: consume the scroll and move the refresh layout.
          val dy = max(dySlide, -(maxOffset - offset))
          setOffset((offset - dy / layout.calcPullScale(dragRatio)).toInt())
          dy
        } else {
          // Let the slider scroll as usual.
          0
        }
      } else {
        if (dySlide > 0) {
          // Scrolling back: consume up to the current pull offset first.
          val dy = min(dySlide, offset)
          setOffset(offset - dy)
          dy
        } else {
          // Nothing to consume.
          0
        }
      }
    } ?: 0
  }

  fun release() {
    // Runs before settle, so settle sees the layout's state after the trigger attempt.
    checkRefreshTrigger()
    settle()
  }

  private fun checkRefreshTrigger() {
    refreshView()?.let {
      if (it.triggerRefreshIfReady()) {
        notifyRefresh()
      }
    }
  }

  fun setStateListener(listener: (Boolean) -> Unit) {
    stateListener = listener
  }

  fun completeRefresh() {
    // force makes settle collapse to 0 even past heightCanRefresh, and clearing loading lets the
    // next release notify again.
    settle(true)
    loading = false
  }

  fun isScrollingUp(dySlide: Int): Boolean = dySlide < 0

  // The members above under the names SlideLayout calls them by.
  fun setOnRefreshListener(listener: (Boolean) -> Unit) = setStateListener(listener)

  fun finishRefresh() = completeRefresh()

  fun onSizeChanged(height: Int) = setDragRatio(height)

  fun isRefreshing(): Boolean = isPulled()

  fun currentOffset(): Int = getOffset()

  fun onLayout() = refreshOffset()

  fun onDetached() = reset()

  fun onStartNestedScroll() = cancelAnimation()

  fun onStopNestedScroll() = release()

  fun consumeScroll(dySlide: Int, dyConsumed: Int): Int = scrollBy(dySlide, dyConsumed)

  fun shouldStopScroll(dySlide: Int): Boolean = isScrollingUp(dySlide)

  private fun notifyRefresh() {
    if (loading) return
    loading = true
    stateListener?.invoke(triggered)
    triggered = true
  }

  private fun settle(force: Boolean = false) {
    if (isPulled()) {
      refreshView()?.also {
        // The layout stays open at heightCanRefresh only when pulled that far, not already
        // refreshing and not forced.
        val isComplete = offset >= it.heightCanRefresh && !it.isRefreshing() && !force
        val endOffset = if (isComplete) it.heightCanRefresh else 0
        animateTo(
            endOffset,
            // 150 ms base plus a part proportional to the distance relative to the layout height.
            (abs(endOffset - offset) * 150 / it.height + 150).toLong(),
            if (!isComplete) {
              AnimationEndListener(it)
            } else null
          )
      }
    } else {
      // Not pulled, so the layout is reset at once without animating.
      refreshView()?.resetLayout()
    }
  }

  private fun animateTo(offset: Int, durationInMs: Long, listener: Animator.AnimatorListener?) {
    val currentOffset = this.offset
    // With no view, or already at the target, nothing animates and the given listener is never
    // attached.
    if (refreshView() == null || offset == currentOffset) {
      return
    }
    // The old animator is stopped first, so only one animator updates the offset.
    stopAnimator()

    val animator = ValueAnimator.ofInt(this.offset, offset)
    animator.addUpdateListener { setOffset(it.animatedValue as Int) }
    animator.interpolator = interpolator
    animator.duration = durationInMs
    listener?.let { animator.addListener(it) }
    animator.start()
    this.animator = animator
  }

  private fun stopAnimator() {
    animator?.apply {
      this@apply.cancel(true)
    }
    animator = null
  }

  companion object {
    private val interpolator = DecelerateInterpolator()
  }

  private class AnimationEndListener constructor(
    private val layout: RefreshViewLayout
  ) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) = layout.resetLayout()
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationStart(animation: Animator) = layout.finishRefresh()
  }

}
