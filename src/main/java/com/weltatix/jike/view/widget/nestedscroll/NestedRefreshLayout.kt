/*
 * Stacks a header (child 0), a refresh view (child 1) and a content view (child 2), and
 * coordinates them as a nested scrolling parent. Each pre-scroll first lets RefreshController
 * retract the pull distance, then passes the remainder to HeaderOffsetController, which moves the
 * content view; touch scroll left over by the child pulls the refresh view out. Both controllers
 * call offsetRefreshViews, which hangs the refresh view from the content's bottom and, unless
 * pinned, the header from the refresh view. When nested scrolling stops, a release either settles
 * the refresh pull or, once no touch or fling is active, snaps the content.
 */
package com.weltatix.jike.view.widget.nestedscroll

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.NestedScrollingParent2
import androidx.core.view.NestedScrollingParentHelper
import androidx.core.view.ViewCompat
import io.belvinor.jellow.R
import com.weltatix.jike.core.click.view.NightFrameLayout
import io.belvinor.android.sdk.attr.useAttrs
import io.belvinor.android.sdk.widget.refresh.RefreshViewLayout

class NestedRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    NightFrameLayout(context, attrs, defStyleAttr),
    NestedScrollingParent2 {

    // 1 表示触摸滚动中，2 表示惯性滚动中
    private var scrollFlags = 0
    /**
     * Extra distance added to the content bottom when placing the refresh view.
     */
    private var refreshStartOffset = 0

    private val parentHelper = NestedScrollingParentHelper(this)

    /**
     * When false, offsetRefreshViews keeps the header's top at the refresh view's bottom.
     */
    private var headerPinned = true

    /**
     * Both callbacks rerun offsetRefreshViews so the refresh view and header follow every offset
     * change.
     */
    private val refreshController: RefreshController = RefreshController({ getRefreshView() }) { offsetRefreshViews() }
    private val offsetController: HeaderOffsetController = HeaderOffsetController({ getContentView() }) { offsetRefreshViews() }

    init {
        useAttrs(attrs, R.styleable.NestedRefreshLayout) {
            // First attribute of the styleable; defaults to pinned.
            headerPinned = getBoolean(0, true)
        }
    }

    companion object {}

    override fun onStopNestedScroll(target: View, type: Int) {
        parentHelper.onStopNestedScroll(target, type)

        when (type) {
            // Clears only the bit for the stopped type, so a fling accepted before the touch stop
            // keeps bit 2.
            ViewCompat.TYPE_TOUCH -> scrollFlags = scrollFlags and 1.inv()
            ViewCompat.TYPE_NON_TOUCH -> scrollFlags = scrollFlags and 2.inv()
        }

        when {
            // True when a pull was present and is settling; the content snaps straight to 0 and,
            // after a touch, the target's nested children reset.
            refreshController.onRelease() -> {
                if (type != ViewCompat.TYPE_NON_TOUCH && target is NestedCoordinatorLayout) {
                    target.resetNestedScrollChildren()
                }
                offsetController.setOffset(0)
            }

            // Only when neither touch nor fling remains, so a touch stop during a fling leaves the
            // content alone until the fling stops.
            scrollFlags == 0 -> offsetController.settle()
        }
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // 停止动画
        refreshController.cancelAnimation()
        // Cancels both animations so user scrolling takes over; every axis and type is accepted.
        offsetController.cancelAnimation()
        return true
    }

    override fun onNestedScrollAccepted(child: View, target: View, axes: Int, type: Int) {
        parentHelper.onNestedScrollAccepted(child, target, axes, type)

        when (type) {
            // A new touch overwrites the flags, dropping any stale fling bit.
            ViewCompat.TYPE_TOUCH -> scrollFlags = 1
            ViewCompat.TYPE_NON_TOUCH -> scrollFlags = scrollFlags or 2
        }
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        if (childCount == 3) throw IllegalArgumentException("${javaClass.simpleName} can only has two children!")
        super.addView(child, params)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Pushes the header down by the content's minimum height before measuring.
        getContentView()?.let { contentView ->
            getHeaderView()?.let {
                (it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = contentView.minimumHeight
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // super.onLayout returns children to their layout positions, so both offsets are
        // reapplied; the second call's callback places the refresh views against the moved
        // content.
        refreshController.reapplyOffset()
        offsetController.refreshOffset()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        // The layout height becomes the refresh drag range.
        refreshController.setDragOffset(h)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        offsetController.cancelAnimation()
        refreshController.cancelAnimation()
    }

    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val used = refreshController.consumeScroll(dy)
        // The refresh pull is retracted first and only the rest reaches the header: pull 40 with
        // dy 100 gives 40 + up to 60 consumed.
        consumed[1] = used + offsetController.consumeScroll(target, dy - used, type)
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int, type: Int) {
        if (type == ViewCompat.TYPE_TOUCH) {
            // Only touch overscroll pulls the refresh view; flings never extend it.
            refreshController.scrollRefresh(dyUnconsumed)
        }
    }

    private fun getContentView() = getChildAt(2)

    private fun getRefreshView() = getChildAt(1) as? RefreshViewLayout

    private fun getHeaderView() = getChildAt(0)

    private fun offsetRefreshViews() {
        // Refresh view bottom = content bottom + refreshStartOffset + pull: bottom 300, start 0,
        // pull 80 and height 200 give top 180, bottom 380.
        val offset = (getContentView()?.bottom ?: 0) +
            refreshStartOffset
        val refreshView = getRefreshView()
        if (refreshView != null) {
            getHeaderView()?.also {
                refreshView.offsetTopAndBottom(offset + refreshController.offset - refreshView.height - refreshView.top)

                if (!headerPinned) {
                    it.offsetTopAndBottom(refreshView.bottom - it.top)
                }
            }
        }
    }


    fun setOnRefreshListener(listener: (Boolean) -> Unit) = refreshController.setOnRefreshListener(listener)

    fun startRefreshing() {
        // Expands the content before the refresh animation.
        offsetController.reset()
        refreshController.startRefreshAnimation()
    }

    fun finishRefreshing() = refreshController.finishRefresh()

    fun setOnRefreshOffsetListener(listener: (Int) -> Unit) {
        refreshController.setOnRefreshOffsetListener(listener)
    }

    fun setRefreshStartOffset(offset: Int) {
        // Used on the next offsetRefreshViews call.
        this.refreshStartOffset = offset
    }

}
