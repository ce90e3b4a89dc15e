/*
 * The state of the stack is topPosition plus the drag offset (dragX, dragY). CardStackTouchHelper
 * feeds drag and release; drag moves the top child directly, and onLayoutChildren rebuilds every
 * card from that state, so a relayout keeps a card held mid-drag. swipeOut animates the card away
 * and only then advances topPosition and relayouts; a rewind lowers topPosition first and animates
 * the card once it is laid out. The animating flag blocks drags, releases and new scrolls until an
 * animation ends.
 */
package com.weltatix.jike.business.main.explore.cardstackview

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.min

/**
 * Lays out the adapter's items as a stack: the card at [topPosition] on top, the next
 * visibleCount - 1 cards behind it, scaled down and shifted toward the stack position. The top
 * card follows drags (CardStackTouchHelper); a drag past the swipe threshold, or
 * CardStackView.swipeNext, moves it out and the next card comes on top; a rewind brings the last
 * swiped card back.
 */
class CardStackLayoutManager : RecyclerView.LayoutManager() {

    /**
     * Every call on it is null-safe, so the stack works with no listener set.
     */
    private var listener: CardStackListener? = null
    private var recyclerView: RecyclerView? = null

    /** Adapter position of the top card; itemCount when every card was swiped away. */
    var topPosition = 0
        private set

    /**
     * Cards laid out at once, top included: 3 means the top card and two behind it.
     */
    private var visibleCount = 3
    /**
     * Rotation at a full-width drag, and the final tilt of a horizontal swipe-out.
     */
    private var maxDegree = 20f
    private var swipeThreshold = 0.3f
    /**
     * Gates both the drag axes and the sides release may swipe to; swipeNext ignores it.
     */
    private var directions: List<SwipeCard> = SwipeCard.HORIZONTAL
    private var stackPosition = StackPosition.None
    /**
     * Default 0.05: the card two places behind the top is drawn at 0.9 scale.
     */
    private var scaleInterval = 0.05f
    private var swipeSetting = SwipeSetting.Builder().build()
    private var rewindSetting = RewindSetting.Builder().build()

    /**
     * Offset of the top card since the drag began; zeroed on swipe, cancel, rewind and every
     * scroll.
     */
    private var dragX = 0f
    private var dragY = 0f
    private var animating = false
    /**
     * Set by a rewind; consumed by the next onLayoutChildren once the returning card has a view.
     */
    private var pendingRewind = false

    fun setCardStackListener(listener: CardStackListener) {
        this.listener = listener
    }

    fun setVisibleCount(count: Int) {
        // Throws IllegalArgumentException for zero or negative counts.
        require(count > 0) { "VisibleCount must be greater than 0." }
        visibleCount = count
    }

    fun setMaxDegree(degree: Float) {
        maxDegree = degree
    }

    /** Fraction (0..1) of half the card width that a drag must reach to swipe the card out. */
    fun setSwipeThreshold(threshold: Float) {
        swipeThreshold = threshold
    }

    fun setDirections(directions: List<SwipeCard>) {
        this.directions = directions
    }

    fun setStackPosition(stackPosition: StackPosition) {
        this.stackPosition = stackPosition
    }

    /** How much smaller each card behind the top one is drawn, e.g. 0.1 = 10% per card. */
    fun setOverlayInterpolator(interval: Float) {
        scaleInterval = interval
    }

    fun setSwipeAnimationSetting(setting: SwipeSetting) {
        swipeSetting = setting
    }

    fun setRewindAnimationSetting(setting: RewindSetting) {
        rewindSetting = setting
    }

    /**
     * Only y is kept; rotationFor compares it with half the height.
     */
    private var touchY = 0f

    /** Remembered on touch down; a card held in its lower half turns the other way. */
    fun setTouchPoint(x: Float, y: Float) {
        touchY = y
    }

    fun getCurrentPosition() = topPosition

    /** Puts the first card back on top without animation. */
    fun resetPosition() {
        topPosition = 0
        dragX = 0f
        dragY = 0f
        requestLayout()
    }

    /**
     * Every card fills the RecyclerView; the stacking comes only from scale and translation.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams =
            RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // All views are scrapped and re-added each pass, so nothing survives from the previous
        // layout except what the fields hold.
        detachAndScrapAttachedViews(recycler)
        if (state.itemCount == 0) {
            return
        }
        // Clamps after the adapter shrank; topPosition == itemCount means an empty stack and the
        // loop below runs zero times.
        if (topPosition > state.itemCount) {
            topPosition = state.itemCount
        }
        // e.g. topPosition 4, visibleCount 3, itemCount 6: last = min(7, 6) - 1 = 5, so only
        // positions 5 and 4 are laid out.
        val last = min(topPosition + visibleCount, state.itemCount) - 1
        // Each card behind moves 3% of the width further: a 1000 px wide view gives 30 px per
        // index.
        val peek = (width * 0.03f)
        // Back to front, so the top card is drawn last.
        for (position in last downTo topPosition) {
            val view = recycler.getViewForPosition(position)
            addView(view)
            measureChildWithMargins(view, 0, 0)
            layoutDecoratedWithMargins(view, paddingLeft, paddingTop, width - paddingRight, height - paddingBottom)
            val index = position - topPosition
            val scale = 1f - index * scaleInterval
            view.scaleX = scale
            view.scaleY = scale
            // The signs are 0 for None, so with that position the cards behind stay centered and
            // only shrink.
            view.translationX = horizontalSign() * index * peek
            view.translationY = verticalSign() * index * peek
            view.rotation = 0f
            // Index 0 gets no peek offset, so for the top card the drag offset alone is its
            // translation.
            if (index == 0) {
                view.translationX += dragX
                view.translationY += dragY
                view.rotation = rotationFor(dragX)
                if (pendingRewind) {
                    // Cleared before animating, so a later layout pass does not restart the
                    // rewind.
                    pendingRewind = false
                    animateRewind(view)
                }
            }
        }
    }

    /**
     * Right-side positions peek to +x, left-side ones to -x, and pure Top or Bottom stay at 0.
     */
    private fun horizontalSign() = when (stackPosition) {
        StackPosition.TopRight, StackPosition.BottomRight, StackPosition.Right -> 1f
        StackPosition.TopLeft, StackPosition.BottomLeft, StackPosition.Left -> -1f
        else -> 0f
    }

    /**
     * Negative y is up, so the Top positions use -1.
     */
    private fun verticalSign() = when (stackPosition) {
        StackPosition.Top, StackPosition.TopLeft, StackPosition.TopRight -> -1f
        StackPosition.Bottom, StackPosition.BottomLeft, StackPosition.BottomRight -> 1f
        else -> 0f
    }

    /**
     * e.g. maxDegree 20, width 1000, x 250, touch in the upper half: 20 * 0.25 = 5 degrees; drags
     * beyond a full width stay at 20. The width check covers the time before the first layout.
     */
    private fun rotationFor(x: Float): Float {
        if (width == 0) return 0f
        // Cards held in their lower half turn the other way.
        val sign = if (touchY > height / 2f) -1f else 1f
        return sign * maxDegree * (x / width).coerceIn(-1f, 1f)
    }

    /**
     * Null when the stack is empty or not yet laid out; callers then skip the view work.
     */
    private fun topView(): View? = (0 until childCount).map { getChildAt(it)!! }
            .firstOrNull { getPosition(it) == topPosition }

    /**
     * False while a swipe or rewind animates and once every card was swiped away.
     */
    fun canDrag() = !animating && topPosition < itemCount

    /** Moves the top card by a drag of (dx, dy) px. */
    fun drag(dx: Float, dy: Float) {
        if (!canDrag()) return
        // With the default HORIZONTAL list dy is dropped, so the card only slides sideways and
        // dragDirection never reports Top or Bottom.
        dragX += if (directions.any { it == SwipeCard.Left || it == SwipeCard.Right }) dx else 0f
        dragY += if (directions.any { it == SwipeCard.Top || it == SwipeCard.Bottom }) dy else 0f
        // Moves the view in place instead of relayouting on every touch event.
        topView()?.let {
            it.translationX = dragX
            it.translationY = dragY
            it.rotation = rotationFor(dragX)
        }
        val ratio = dragRatio()
        listener?.onCardDragging(dragX.toInt(), dragY.toInt(), ratio)
        listener?.onCardDragged(dragDirection(), ratio)
    }

    /**
     * Whichever axis is further along counts: width 1000 and dragX 150 give 150 / 500 = 0.3, which
     * meets the default threshold; the result is capped at 1.
     */
    private fun dragRatio(): Float {
        if (width == 0 || height == 0) return 0f
        val rx = abs(dragX) / (width / 2f)
        val ry = abs(dragY) / (height / 2f)
        return min(1f, maxOf(rx, ry))
    }

    /**
     * Ties go to the horizontal axis, and a zero drag reports Right.
     */
    private fun dragDirection(): SwipeCard = if (abs(dragX) >= abs(dragY)) {
        if (dragX < 0) SwipeCard.Left else SwipeCard.Right
    } else {
        if (dragY < 0) SwipeCard.Top else SwipeCard.Bottom
    }

    /** The drag ended: past the threshold the card is swiped out, otherwise it goes back. */
    fun release() {
        if (animating) return
        val direction = dragDirection()
        // A drag past the threshold toward a side missing from directions is treated as a cancel,
        // not a swipe.
        if ((dragX != 0f || dragY != 0f) && dragRatio() >= swipeThreshold && directions.contains(direction)) {
            swipeOut(direction, swipeSetting.duration, swipeSetting.interpolator, true)
        } else if (dragX != 0f || dragY != 0f) {
            // Zeroed before the snap-back starts, so a relayout during the 150 ms animation
            // already places the card at rest.
            dragX = 0f
            dragY = 0f
            topView()?.animate()?.translationX(0f)?.translationY(0f)?.rotation(0f)?.setDuration(150)?.start()
            listener?.onCardCanceled()
        }
    }

    override fun scrollToPosition(position: Int) {
        // position == itemCount is accepted and means every card is gone; negative or larger
        // values are ignored.
        if (position < 0 || position > itemCount) return
        topPosition = position
        dragX = 0f
        dragY = 0f
        requestLayout()
    }

    /** The next position swipes the top card out; the previous one rewinds. */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        if (animating) return
        // An automatic swipe uses swipeSetting.direction and reports manual = false.
        if (position == topPosition + 1 && topPosition < state.itemCount) {
            swipeOut(swipeSetting.direction, swipeSetting.duration, swipeSetting.interpolator, false)
        } else if (position == topPosition - 1 && position >= 0) {
            // topPosition drops first so the next layout adds the previous card on top, where
            // pendingRewind animates it in.
            topPosition = position
            dragX = 0f
            dragY = 0f
            pendingRewind = true
            requestLayout()
        } else {
            // Any other target jumps there without animation.
            scrollToPosition(position)
        }
    }

    private fun swipeOut(direction: SwipeCard, duration: Long, interpolator: android.view.animation.Interpolator, manual: Boolean) {
        val view = topView()
        // Shared by the animated path and the no-view path, so topPosition still advances and
        // listeners still fire when no view is found. Listeners run after the relayout request and
        // see the new topPosition.
        val finish = {
            animating = false
            topPosition++
            dragX = 0f
            dragY = 0f
            requestLayout()
            listener?.onCardSwiped(direction, manual)
            listener?.onCardPositionChanged(topPosition)
        }
        if (view == null) {
            finish()
            return
        }
        animating = true
        // The animator targets absolute translations, so the card ends 1.5 view sizes from center
        // whatever its drag offset was.
        val distanceX = width * 1.5f
        val distanceY = height * 1.5f
        val animator = view.animate().setDuration(duration).setInterpolator(interpolator)
        when (direction) {
            SwipeCard.Left -> animator.translationX(-distanceX).rotation(-maxDegree)
            SwipeCard.Right -> animator.translationX(distanceX).rotation(maxDegree)
            // Vertical swipes keep whatever rotation the drag had left.
            SwipeCard.Top -> animator.translationY(-distanceY)
            SwipeCard.Bottom -> animator.translationY(distanceY)
        }
        animator.withEndAction { finish() }.start()
    }

    private fun animateRewind(view: View) {
        animating = true
        // The card always returns from the left with a negative tilt, whichever side it left by.
        view.translationX = -width.toFloat()
        view.rotation = -maxDegree
        view.animate().translationX(0f).rotation(0f)
                .setDuration(rewindSetting.duration)
                .setInterpolator(rewindSetting.interpolator)
                .withEndAction {
                    animating = false
                    listener?.onCardMovedForward()
                    listener?.onCardPositionChanged(topPosition)
                }
                .start()
    }
}
