/*
 * Lays out a header child (index 0), a content child (index 1) and an optional refresh child
 * (index 2), and moves the header and content vertically in answer to nested scrolls and flings
 * from its descendants. Each nested-scroll callback first calls resolveState to sort the gesture
 * into REFRESH, SCROLL or SLIDE. REFRESH hands the delta to the RefreshController, SCROLL moves
 * the header through topOffset, and SLIDE moves the content through slideOffset between the
 * header's minimum height and its height less overlayDistance. A state change cancels the animator
 * of the state being left. The offsets change only in setTopOffset and setSlideOffset, which also
 * fire the listeners, and onLayout reapplies them after each layout pass unless a bounce is
 * running.
 */
package io.belvinor.android.sdk.widget.slide

import android.annotation.SuppressLint
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import androidx.core.animation.addListener
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.jellow.R
import io.belvinor.android.sdk.widget.cancel
import io.belvinor.android.sdk.widget.refresh.RefreshViewLayout
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlin.ranges.IntRange
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost
import kotlin.ranges.coerceIn

@SuppressLint("RestrictedApi")
class SlideLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), NestedScrollingParent2 {

    companion object {
        /**
         * One curve shared by the slide, top and bounce animators.
         */
        private val interpolator = PathInterpolator(0.28f, 0.73f, 0.31f, 0.98f)
    }

    /**
     * Header top in pixels; scrollTopBy keeps it within -(maxOffset - minOffset)..0, and a
     * negative value means the header has moved up.
     */
    private var topOffset = 0
    /**
     * Content top in pixels; it is collapsed when equal to minOffset and fully open when equal to
     * maxOffset.
     */
    private var slideOffset = 0
    private var slideAnimator: ValueAnimator? = null
    private var topAnimator: ValueAnimator? = null
    /**
     * Bit 1 is set while a touch nested scroll runs and bit 2 while a non-touch one runs;
     * onStopNestedScroll settles only once both are clear.
     */
    private var nestedScrollFlags = 0
    /**
     * Set by the fling callbacks only in SLIDE, reset to 0 when each nested scroll starts, and
     * read when the scroll stops.
     */
    private var flingVelocity = 0f
    /**
     * Held weakly so that remembering a fling's target does not keep that view alive.
     */
    private var nestedScrollTarget: WeakReference<View>? = null
    /**
     * Null until the first resolveState call, so that first call always counts as a transition.
     */
    private var state: SlideState? = null
    /**
     * Gap between content top and header top, recorded on entering REFRESH and cleared on leaving
     * it; while positive, layoutChildren keeps this gap.
     */
    private var refreshOffset = 0
    private var cachedScrollView: View? = null

    private var topOffsetListener: ((Int) -> Unit)? = null
    private var collapsedListener: ((Boolean) -> Unit)? = null
    /**
     * Last value sent to collapsedListener, so the listener fires only on changes.
     */
    private var collapsed = false
    private var slideOffsetListener: ((Int) -> Unit)? = null
    /**
     * Last range sent to rangeListener, used to drop repeated notifications.
     */
    private var cachedRange: IntRange? = null
    private var rangeListener: ((IntRange) -> Unit)? = null


    /**
     * Pixels of the header that the open content may overlap; subtracted from the header height to
     * get maxOffset.
     */
    private var overlayDistance = 0

    /**
     * True while a bounce runs, so that onLayout does not reapply the offsets mid-bounce.
     */
    private var layoutSuppressed = false
    private var refreshDisabled = false

    private val parentHelper: NestedScrollingParentHelper = NestedScrollingParentHelper(this)
    /**
     * The controller finds child 2 lazily (null if it is absent or of another type) and calls
     * layoutChildren to reposition the children.
     */
    private val refreshHelper = RefreshController(
        { refreshView as? RefreshViewLayout },
        ::layoutChildren
    )

    /**
     * The collapsed flag is read each time the controller calls the wrapper, not when the listener
     * is registered.
     */
    fun setOnRefreshListener(listener: (enable: Boolean, collapsed: Boolean) -> Unit) = refreshHelper.setOnRefreshListener {
        listener(it, isCollapsed)
    }

    fun finishRefresh() {
        refreshHelper.finishRefresh()
    }

    /**
     * The listener is called at once with the current value, so callers get an initial state.
     */
    fun setOnTopOffsetListener(listener: (Int) -> Unit) {
        topOffsetListener = listener
        listener(topOffset)
    }

    fun setOnCollapsedListener(listener: (Boolean) -> Unit) {
        collapsedListener = listener
        listener(collapsed)
    }

    /**
     * Unlike the other setters, this listener is not called at once.
     */
    fun setOnSlideOffsetListener(listener: (Int) -> Unit) {
        slideOffsetListener = listener
    }

    /**
     * Stops any remembered fling first so it cannot fight the animation. With a null target
     * refresh cannot start, so SCROLL returns the header to 0, SLIDE opens the content to
     * maxOffset, and REFRESH does nothing.
     */
    fun expand() {
        clearNestedScrollTarget()
        when (resolveState(null)) {
            SlideState.SCROLL -> animateTopTo(0)
            SlideState.SLIDE -> maxOffset?.let { offset ->
                animateSlideTo(offset)
            }
            else -> {
                // noop
            }
        }
    }

    /**
     * The content top goes up by distance and back, e.g. from 300 to 260 to 300, over 1000 ms.
     * Without a content child nothing animates and onEnd is not called.
     */
    fun bounce(distance: Int, onEnd: () -> Unit) {
        cancelSlideAnimation()
        val view = contentView
        if (view != null) {
            val from = view.top
            slideAnimator = (ValueAnimator.ofInt(from, from - distance, from) as ValueAnimator)
                .applyBounceAnimation(onEnd)
        }
    }

    /**
     * Uses a fresh header measurement rather than the last layout. With distance 200 and maxPos
     * 600 the header goes to -200 and the content to 400, both unclamped. With no distance only
     * the content moves.
     */
    fun scrollBy(distance: Int? = null) {
        val maxPos = measuredMaxOffset ?: return
        if (distance != null) {
            setTopOffset(-distance, true)
            setSlideOffset(maxPos - distance, true)
        } else {
            setSlideOffset(maxPos, true)
        }
    }

    /**
     * With min 100 and max 600 the header moves to -500 unless slideOnly is set, and the content
     * moves to 100 without clamping.
     */
    fun resetPosition(slideOnly: Boolean) {
        val minPos = minOffset ?: return
        val maxPos = measuredMaxOffset ?: return

        if (!slideOnly) {
            setTopOffset(minPos - maxPos, true)
        }

        setSlideOffset(minPos, true)
    }

    /**
     * Collapses the content back to minOffset, but only when it is fully open in SLIDE.
     */
    fun restoreSlide() {
        if (isFullyOpen) {
            minOffset?.let { animateSlideTo(it) }
        }
    }

    /**
     * The forced update hands the new listener the current range at once, if the range is valid.
     */
    fun setRangeListener(listener: (IntRange) -> Unit) {
        rangeListener = listener
        updateSlideRange(true)
    }

    fun setOffset(offset: Int) {
        refreshHelper.setHeaderOffset(offset)
    }

    /**
     * 是否收缩到最小
     */
    private val isCollapsed: Boolean
        get() = slideOffset == minOffset ?: 0

    /**
     * 是否已经完全展开
     */
    val isFullyOpen: Boolean
        get() = resolveState(null) == SlideState.SLIDE && (maxOffset?.let { it == slideOffset } ?: false)

    /**
     * Reads the overlap distance and the refresh switch from the layout attributes; both default
     * to off.
     */
    init {
        useAttrs(attrs, R.styleable.WidgetSlideLayout) {
            overlayDistance = getDimensionPixelSize(
                R.styleable.WidgetSlideLayout_widget_slide_overlay_distance,
                0
            )
            refreshDisabled =
                getBoolean(R.styleable.WidgetSlideLayout_widget_disable_slider_refresh, false)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        refreshHelper.onSizeChanged(h)
    }

    /**
     * A null lookup is not cached, so it is retried on the next access.
     */
    private val scrollView: View?
        get() {
            if (cachedScrollView == null)
                cachedScrollView = ViewScrollUtils.findScrollView(this)
            return cachedScrollView
        }

    /**
     * Children are found by index alone, so their order in the layout matters; a missing index
     * gives null.
     */
    private val headerView: View?
        get() = getChildAt(0)

    private val contentView: View?
        get() = getChildAt(1)

    private val refreshView: View?
        get() = getChildAt(2)

    /**
     * Refresh may start only when enabled, when a slide target is at its start with dy < 0, and
     * when the content is collapsed.
     */
    private fun canStartRefresh(target: View?, dy: Int): Boolean {
        return !refreshDisabled
                && target != null
                && ViewScrollUtils.isSlideTarget(target)
                && !target.canScrollVertically(-1)
                && isCollapsed
                && dy < 0
    }

    /**
     * Collapsed content top: the header's minimum height.
     */
    private val minOffset: Int?
        get() = headerView?.minimumHeight

    /**
     * E.g. height 600, overlay 80, minimum 100 gives 520; height 150 gives 100, because of the
     * floor.
     */
    private val maxOffset: Int?
        get() = headerView?.run {
            (height - overlayDistance).coerceAtLeast(minimumHeight)
        }

    /**
     * Given in this layout's coordinates, without the header shift that absoluteRange applies.
     */
    private val slideRange: IntRange?
        get() = headerView?.let {
            val min = minOffset ?: 0
            val max = (it.height - overlayDistance).coerceAtLeast(it.minimumHeight)
            if (max >= min) {
                min..max
            } else {
                null
            }
        }

    /**
     * Remeasures the header (exact width, at most this layout's height) so the value is right
     * before the next layout; this overwrites the header's measured size.
     */
    private val measuredMaxOffset: Int?
        get() = headerView?.run {
            measure(
                View.MeasureSpec.makeMeasureSpec(this@SlideLayout.measuredWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(this@SlideLayout.measuredHeight, View.MeasureSpec.AT_MOST)
            )
            (measuredHeight - overlayDistance).coerceAtLeast(minimumHeight)
        }

    /**
     * Shifted by the header top: with the header at -200, a range of 100..520 becomes -100..320.
     * setSlideOffset clamps to this.
     */
    private val absoluteRange: IntRange?
        get() = headerView?.run {
            val min = top + (minOffset ?: 0)
            val max = top + (maxOffset ?: 0)
            min..max
        }

    /**
     * Checks in priority order: an active refresh, then a header moved up, then content fully
     * open, then the rest. On a state change it also updates the animators, refreshOffset and
     * header visibility.
     */
    private fun resolveState(target: View?, dy: Int = 0): SlideState {
        val newState = when {
            refreshHelper.isRefreshing() -> {
                SlideState.REFRESH
            }
            topOffset < 0 -> {
                if (canStartRefresh(target, dy)) SlideState.REFRESH else SlideState.SCROLL
            }
            // Fully open: SCROLL or REFRESH is chosen when the scroll view cannot scroll with
            // positive direction, unless the target is a scroll target that can still go back with
            // dy < 0. REFRESH is chosen when the scroll view can move neither way and dy < 0.
            // Otherwise a scroll target at its start with dy < 0 gives REFRESH, and anything else
            // gives SLIDE.
            slideOffset >= (maxOffset ?: 0) -> {
                var state: SlideState? = null
                val up = dy < 0
                val scrollTarget = scrollView
                if (scrollTarget != null) {
                    val down = scrollTarget.canScrollVertically(1)
                    val top = scrollTarget.canScrollVertically(-1)
                    if (!down && !((target?.let(ViewScrollUtils::isScrollTarget) == true) && top && up)) {
                        state = if (top || !up) SlideState.SCROLL else SlideState.REFRESH
                    }
                }
                state ?: if (target != null && ViewScrollUtils.isScrollTarget(target) && !target.canScrollVertically(-1) && up) SlideState.REFRESH else SlideState.SLIDE
            }
            else -> {
                if (canStartRefresh(target, dy)) SlideState.REFRESH else SlideState.SLIDE
            }
        }

        // Leaving a state cancels its animator, so an old animation cannot overwrite offsets after
        // the handoff.
        val oldState = state
        if (oldState != newState) {
            when (oldState) {
                SlideState.REFRESH -> refreshOffset = 0
                SlideState.SLIDE -> cancelSlideAnimation()
                SlideState.SCROLL -> cancelTopAnimation()
                null -> Unit
            }
            // E.g. slideOffset 300 with topOffset -100 records 400. When not collapsed, the gap is
            // recorded only if a scroll view exists and cannot scroll with positive direction.
            val refresh = newState == SlideState.REFRESH
            if (refresh) {
                if (!isCollapsed) {
                    val scroll = scrollView
                    if (scroll?.canScrollVertically(1) == false) {
                        refreshOffset = slideOffset - topOffset
                    }
                } else {
                    refreshOffset = slideOffset - topOffset
                }
            }

            // The header is hidden only for a refresh that starts from the collapsed position.
            headerView?.visibility = if (isCollapsed && refresh) View.INVISIBLE else View.VISIBLE
            state = newState
        }

        return newState
    }

    /**
     * Listeners fire only on change, but the header is always moved back to topOffset. Unless
     * isScroll is set, slideOffset is then clamped into the new absoluteRange, so the content can
     * move with the header.
     */
    private fun setTopOffset(offset: Int, isScroll: Boolean = false) {
        if (topOffset != offset) {
            topOffset = offset
            topOffsetListener?.invoke(topOffset)
            updateSlideRange()
        }

        headerView?.apply {
            offsetTopAndBottom(topOffset - this.top)

            if (!isScroll) {
                val validRange = absoluteRange
                val validOffset = validRange?.let { range ->
                    slideOffset.coerceIn(range)
                }
                if (validOffset != null && validOffset != slideOffset) {
                    setSlideOffset(validOffset)
                }
            }
        }
    }

    /**
     * Without a header absoluteRange is null and nothing happens. Even when the value is
     * unchanged, the content is still repositioned and a global layout is dispatched.
     */
    private fun setSlideOffset(offset: Int, isScroll: Boolean = false) {
        var validOffset: Int = offset
        absoluteRange?.let { range ->
            if (!isScroll) {
                validOffset = validOffset.coerceIn(range)
            }

            if (slideOffset != validOffset) {
                slideOffset = validOffset
                slideOffsetListener?.invoke(slideOffset)
                updateSlideRange()
                val isCollapsed = isCollapsed
                if (collapsed != isCollapsed) {
                    collapsed = isCollapsed
                    collapsedListener?.invoke(collapsed)
                }
            }

            contentView?.apply {
                offsetTopAndBottom(slideOffset - this.top)
                // notify global layout listeners about the moved content
                viewTreeObserver.dispatchOnGlobalLayout()
            }
        }
    }

    /**
     * Used while refreshing: the header sits at topOffset plus the controller's offset, and the
     * content keeps refreshOffset below it, or sits at slideOffset when there is no gap.
     */
    private fun layoutChildren() {
        val off = topOffset + refreshHelper.currentOffset()
        val top = if (refreshOffset > 0) off + refreshOffset else slideOffset

        headerView?.apply {
            offsetTopAndBottom(off - this.top)
        }
        contentView?.apply {
            offsetTopAndBottom(top - this.top)
        }
    }

    /**
     * oldMax is read before super.onLayout updates the header height. After the parent places the
     * children at their natural positions, the offsets are reapplied; in SCROLL, a header size
     * change snaps the content to the new maxOffset.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val oldMax = maxOffset
        super.onLayout(changed, left, top, right, bottom)
        refreshHelper.onLayout()

        when {
            state == SlideState.REFRESH -> layoutChildren()
            !layoutSuppressed -> {
                setTopOffset(topOffset)
                setSlideOffset(
                    takeIf { state == SlideState.SCROLL && oldMax != maxOffset }?.let { maxOffset }
                        ?: slideOffset
                )
            }
        }
    }

    /**
     * Stops both animators so they do not keep updating a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        refreshHelper.onDetached()
        cancelTopAnimation()
        cancelSlideAnimation()
    }

    /**
     * Each state prepares for the new gesture, and a slide animation stops only for targets that
     * can drive it. Only vertical scrolls are accepted.
     */
    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        when (resolveState(target)) {
            SlideState.REFRESH -> refreshHelper.onStartNestedScroll()
            SlideState.SLIDE -> {
                if (ViewScrollUtils.isNestedTarget(target) || isSlidable(target)) {
                    cancelSlideAnimation()
                }
            }
            SlideState.SCROLL -> cancelTopAnimation()
        }
        flingVelocity = 0f
        return axes and View.SCROLL_AXIS_VERTICAL > 0
    }

    /**
     * A touch scroll sets the flags to exactly 1, dropping any fling bit; a non-touch scroll adds
     * bit 2. Any earlier fling target is stopped and the new non-touch target is remembered.
     */
    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type)
        when (type) {
            ViewCompat.TYPE_TOUCH -> nestedScrollFlags = 1
            ViewCompat.TYPE_NON_TOUCH -> nestedScrollFlags = nestedScrollFlags or 2
        }
        clearNestedScrollTarget()
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            nestedScrollTarget = WeakReference(target)
        }
    }

    /**
     * In SLIDE, a speed above 50 sends positive velocity to range.first and negative to
     * range.last; otherwise settleSlide picks the nearer end.
     */
    override fun onStopNestedScroll(target: View, type: Int) {
        parentHelper.onStopNestedScroll(target, type)
        when (type) {
            ViewCompat.TYPE_TOUCH -> nestedScrollFlags = nestedScrollFlags and (1).inv()
            ViewCompat.TYPE_NON_TOUCH -> nestedScrollFlags = nestedScrollFlags and (2).inv()
        }
        if (nestedScrollFlags == 0) {
            val fixedState = resolveState(target)
            when (fixedState) {
                SlideState.REFRESH -> refreshHelper.onStopNestedScroll()
                SlideState.SLIDE -> {
                    when {
                        abs(flingVelocity) > 50 -> slideRange?.let { range ->
                            animateSlideTo(if (flingVelocity > 0) range.first else range.last)
                        }
                        else -> settleSlide()
                    }
                }
                else -> {
                    // nothing
                }
            }
        }
        // Forgets the remembered target once its own non-touch scroll stops.
        if (nestedScrollTarget?.get().let {
                it != null && type == ViewCompat.TYPE_NON_TOUCH && it == target
            }) nestedScrollTarget = null
    }

    /**
     * Consumes in the current state and resolves again with the remainder. If the state is
     * unchanged, the remainder goes to the child; if it changed, the loop tries the new state, so
     * one delta can finish sliding and start scrolling.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        var dy = dy
        var fixedState = resolveState(target, dy)
        while (dy != 0) {
            val state = fixedState
            val c = when (state) {
                SlideState.REFRESH -> refreshHelper.consumeScroll(dy, type)
                // SCROLL takes positive dy only from slide targets and negative dy only from
                // scroll targets.
                SlideState.SCROLL -> {
                    if ((dy > 0 && ViewScrollUtils.isSlideTarget(target))
                        || (dy < 0 && ViewScrollUtils.isScrollTarget(target))
                    ) {
                        scrollTopBy(dy)
                    } else {
                        0
                    }
                }
                // Sliding takes only touch scrolls, and only while the content is not collapsed.
                SlideState.SLIDE -> {
                    if (isSlidable(target) && type == ViewCompat.TYPE_TOUCH) {
                        slideBy(dy)
                    } else 0
                }
            }
            dy -= c
            consumed[1] += c
            fixedState = resolveState(target, dy)
            if (fixedState == state) return
        }
    }

    /**
     * Runs the same loop on the child's unconsumed distance; the amounts used here are not
     * reported back.
     */
    override fun onNestedScroll(
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        var dy = dyUnconsumed
        var fixedState = resolveState(target, dy)
        // For flings, canConsumeScroll may stop the child's fling and skip the loop; in SLIDE it
        // always does.
        if (type == ViewCompat.TYPE_NON_TOUCH && canConsumeScroll(fixedState, target, dy)) return
        while (dy != 0) {
            val state = fixedState
            val c = when (state) {
                SlideState.REFRESH -> refreshHelper.consumeScroll(dy, type)
                SlideState.SCROLL -> scrollTopBy(dy)
                SlideState.SLIDE -> {
                    if ((ViewScrollUtils.isNestedTarget(target) || ViewScrollUtils.isSlideTarget(target))
                        && type == ViewCompat.TYPE_TOUCH
                    ) {
                        slideBy(dy)
                    } else 0
                }
            }
            dy -= c
            fixedState = resolveState(target, dy)
            if (fixedState == state) return
        }
    }

    /**
     * In SLIDE the velocity is stored for settling, and true claims the fling for this layout.
     */
    override fun onNestedFling(
        target: View,
        velocityX: Float,
        velocityY: Float,
        consumed: Boolean
    ): Boolean {
        val fixedState = resolveState(target)
        return if (fixedState == SlideState.SLIDE && ViewScrollUtils.isSlideTarget(target)) {
            flingVelocity = velocityY
            true
        } else false
    }

    /**
     * Returning true stops the child from flinging itself; the content then settles in
     * onStopNestedScroll using the stored velocity.
     */
    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        val fixedState = resolveState(target)
        return if (fixedState == SlideState.SLIDE && (ViewScrollUtils.isNestedTarget(target) || isSlidable(target))) {
            flingVelocity = velocityY
            true
        } else false
    }

    private fun clearNestedScrollTarget() {
        val target = nestedScrollTarget?.get()
        if (target != null) {
            ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH)
            nestedScrollTarget = null
        }
    }

    /**
     * True only for a slide target while the content is not collapsed.
     */
    private fun isSlidable(target: View?): Boolean {
        return target?.let(ViewScrollUtils::isSlideTarget) == true && !isCollapsed
    }

    /**
     * E.g. max 520, min 100, header top -400, dy 50: -450 is clamped to -420, so 20 is consumed.
     * The content is then pinned under the header.
     */
    private fun scrollTopBy(dy: Int): Int {
        return headerView?.takeIf { (maxOffset ?: 0) > 0 }?.run {
            val range = (maxOffset ?: 0) - (minOffset ?: 0)
            val old = top
            val validOffset = (top - dy).coerceIn(-range, 0)
            val realDiff = old - validOffset
            setTopOffset(validOffset, false)
            settleAtBottom()
            realDiff
        } ?: 0
    }

    /**
     * E.g. range 100..520, content top 130, dy 50: the top goes to 100 and 30 is consumed.
     */
    private fun slideBy(dy: Int): Int {
        return slideRange?.takeIf { it.last > 0 }?.let { range ->
            contentView?.let { content ->
                val validOffset = (content.top - dy).coerceIn(range)
                val realDiff = content.top - validOffset
                setSlideOffset(validOffset, false)
                realDiff
            }
        } ?: 0
    }

    /**
     * E.g. range 100..520 has midpoint 310: an offset of 300 goes to 100, and 310 or more goes to
     * 520.
     */
    private fun settleSlide() {
        slideRange?.takeIf { it.last > 0 }?.let { range ->
            animateSlideTo(if (slideOffset >= range.first + (range.last - range.first) / 2) range.last else range.first)
        }
    }

    /**
     * Skipped if the content is already there; each frame passes through setSlideOffset's clamp.
     */
    private fun animateSlideTo(offset: Int) {
        val view = contentView
        if (view != null && offset != view.top) {
            cancelSlideAnimation()
            slideAnimator = (ValueAnimator.ofInt(view.top, offset) as ValueAnimator).applyAnimation {
                addUpdateListener {
                    setSlideOffset(it.animatedValue as Int)
                }
            }
        }
    }

    private fun cancelSlideAnimation() {
        slideAnimator?.run {
            cancel(true)
            slideAnimator = null
        }
    }

    /**
     * Keeps the content just under the header bottom, clamped into absoluteRange.
     */
    private fun settleAtBottom() {
        headerView?.let {
            setSlideOffset(it.bottom)
        }
    }

    /**
     * Each frame moves the header and then reattaches the content under it.
     */
    private fun animateTopTo(offset: Int) {
        val view = headerView
        if (view != null && offset != view.top) {
            cancelTopAnimation()
            topAnimator = (ValueAnimator.ofInt(view.top, offset) as ValueAnimator).applyAnimation {
                addUpdateListener {
                    setTopOffset(it.animatedValue as Int)
                    settleAtBottom()
                }
            }
        }
    }

    private fun cancelTopAnimation() {
        topAnimator?.run {
            cancel(true)
            topAnimator = null
        }
    }

    /**
     * Returns true when a fling should stop: in SCROLL, once the header is fully back (dy < 0) or
     * fully up (dy > 0); always in SLIDE. When true, the target's non-touch scroll is stopped.
     */
    @SuppressLint("RestrictedApi")
    private fun canConsumeScroll(state: SlideState, target: View, dy: Int): Boolean {
        val rv = when (state) {
            SlideState.REFRESH -> refreshHelper.shouldStopScroll(dy)
            SlideState.SLIDE -> true
            SlideState.SCROLL -> {
                when {
                    dy < 0 -> topOffset >= 0
                    dy > 0 -> headerView?.let {
                        // 此处requireNotNull(maxOffset)的前提是headerView不为null
                        topOffset <= -(requireNotNull(maxOffset) - (minOffset ?: 0))
                    } ?: false
                    else -> false
                }
            }
        }
        if (rv) {
            ViewCompat.stopNestedScroll(target, ViewCompat.TYPE_NON_TOUCH)
        }
        return rv
    }

    /**
     * Runs the block before start so listeners exist for the first frame; 400 ms.
     */
    private fun ValueAnimator.applyAnimation(block: (ValueAnimator.() -> Unit)? = null): ValueAnimator {
        block?.invoke(this)
        interpolator = SlideLayout.interpolator
        duration = 400L
        start()
        return this
    }

    /**
     * Layout is suppressed while this runs; on end or cancel the caller's callback runs and a
     * layout is requested so the offsets are applied again.
     */
    private fun ValueAnimator.applyBounceAnimation(onEnd: () -> Unit): ValueAnimator {
        addUpdateListener {
            setSlideOffset(it.animatedValue as Int)
        }
        addListener(onStart = { layoutSuppressed = true })
        addListener(onEnd = {
            onEnd()
            layoutSuppressed = false
            requestLayout()
        })
        addListener(onCancel = {
            onEnd()
            layoutSuppressed = false
            requestLayout()
        })
        interpolator = SlideLayout.interpolator
        duration = 1000L
        start()
        return this
    }

    /**
     * E.g. topOffset -200, slideOffset 250, max 520 gives 200..450. Empty or single-point ranges
     * are not reported, and a listener hears only changes unless force is set.
     */
    private fun updateSlideRange(force: Boolean = false) {
        val max = maxOffset ?: return
        val base = takeIf { topOffset < 0 }?.let { -topOffset } ?: 0
        val range = base..(slideOffset - topOffset).coerceAtMost(max)
        if (range.first < 0 || range.last <= range.first) {
            return
        }

        val old = cachedRange
        val diff = old == null || old.first != range.first || old.last != range.last

        if (force || diff) {
            cachedRange = range
            rangeListener?.invoke(range)
        }
    }
}
