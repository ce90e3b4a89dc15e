/*
 * Shows stories in a horizontal cover-flow list built on LoadMoreListView. A custom
 * LinearLayoutManager centres each item vertically and, after every layout pass and scroll-state
 * change, rescales items by their distance from the horizontal centre line. The same centre line
 * picks the item nearest the middle: it is drawn last, and its adapter position is what
 * isWindowVisible returns. An item decoration overlaps neighbours with negative side offsets and
 * pads the outer edges of the first and last items. A single OrientationHelper is cached and
 * rebuilt only when the layout manager changes.
 */
package com.weltatix.jike.business.story.ui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.data.server.response.story.StoryListResponse
import com.weltatix.jike.view.widget.LoadMoreListView
import io.belvinor.android.sdk.core.view.updateAllScale
import io.belvinor.jellow.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

abstract class BaseCoverFlowView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyleAttr: Int = 0)
    : LoadMoreListView<Story, StoryListResponse>(context, attr, defStyleAttr) {

    private var orientationHelper: OrientationHelper? = null

    init {
        // Without this flag the framework does not consult the getChildDrawingOrder override
        // below.
        this.setChildrenDrawingOrderEnabled(true)
        addItemDecoration(CoverFlowItemDecoration())
    }

    /**
     * Final because init calls it, and an override would run before the subclass's own fields are
     * initialised.
     */
    final override fun addItemDecoration(decor: RecyclerView.ItemDecoration) {
        super.addItemDecoration(decor)
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        return object : LinearLayoutManager(context, HORIZONTAL, false) {
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                this@BaseCoverFlowView.onLayoutFinished()
            }

            override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
                super.onLayoutChildren(recycler, state)
                // Scales are applied right after children get their positions, so the first frame
                // already shows the effect.
                applyScaleEffects(this, ensureOrientationHelper(this))
            }

            override fun onScrollStateChanged(state: Int) {
                super.onScrollStateChanged(state)
                // Refreshes the scales when scrolling starts, settles or stops.
                applyScaleEffects(this, ensureOrientationHelper(this))
            }

            /**
             * Moves the child down by half the spare height. For example, with a layout height of
             * 300 and a child 200 tall placed at 0..200, the spare height is 100, so the child is
             * laid out at 50..250.
             */
            override fun layoutDecorated(child: View, left: Int, top: Int, right: Int, bottom: Int) {
                // Centre the child vertically inside the layout manager
                val wh = height - (bottom - top)
                val newTop = top + wh / 2
                val newBottom = bottom + wh / 2
                super.layoutDecorated(child, left, newTop, right, newBottom)
            }
        }
    }

    /**
     * The offset is the child centre's distance from the centre line divided by the centre line,
     * clamped to 0..1. The scale runs from 1.0 at the centre down to 0.9 at that distance or
     * beyond. For example, with no padding and a width of 1000 the centre line is 500; a child
     * centred at 750 gets offset 0.5 and scale 0.95.
     */
    private fun applyScaleEffects(layoutManager: RecyclerView.LayoutManager, orientationHelper: OrientationHelper) {
        val centerLine: Int = when {
            layoutManager.canScrollHorizontally() -> orientationHelper.startAfterPadding + orientationHelper.totalSpace / 2
            else -> orientationHelper.endAfterPadding / 2
        }
        val childCount = layoutManager.childCount
        for (i in 0 until childCount) {
            layoutManager.getChildAt(i)?.apply {
                val childCenter = orientationHelper.getDecoratedStart(this) + orientationHelper.getDecoratedMeasurement(this) / 2
                val offset = (abs(childCenter - centerLine).toDouble() / (centerLine + 0)).toFloat()
                // Items opt in to progress callbacks by storing a CoverFlowListener under the
                // cover_flow_listener tag. It receives this clamped offset before the scale is
                // applied.
                val normalizedOffset = max(0f, min(offset, 1f))

                (getTag(R.id.cover_flow_listener) as? CoverFlowListener)?.onProgressChanged(normalizedOffset)

                val ratio = 0.9f + 0.1f * (1 - normalizedOffset)
                this.updateAllScale(ratio)
            }
        }
    }

    /**
     * Always builds a horizontal helper, matching the HORIZONTAL layout manager created above.
     */
    private fun ensureOrientationHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        if (orientationHelper == null || orientationHelper?.layoutManager != layoutManager) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager)
        }
        return orientationHelper!!
    }

    // Draws the centred child last so it overlaps its neighbours
    override fun getChildDrawingOrder(childCount: Int, i: Int): Int {
        // Draws children left of the centre in order, then children right of it in reverse, then
        // the centre child. For example, with 5 children and the centre at index 2, i maps 0→0,
        // 1→1, 2→4, 3→3, 4→2, so nearer neighbours overlap farther ones. Falls back to super when
        // there is no layout manager or no child.
        return layoutManager?.run {
            val childView = findCenterView(this, ensureOrientationHelper(this))
            childView?.run {
                val idx = indexOfChild(this)
                val order = max(0, min(idx, (childCount - 1)))
                when (i) {
                    order -> (childCount - 1)
                    in (order + 1)..childCount -> order + childCount - 1 - i
                    else -> i
                }
            }
        } ?: super.getChildDrawingOrder(childCount, i)
    }

    /**
     * Returns the child whose decorated centre is nearest the centre line, or null when there are
     * no children. Because the comparison is strict, a tie keeps the earlier, leftmost child.
     */
    private fun findCenterView(layoutManager: RecyclerView.LayoutManager, orientationHelper: OrientationHelper): View? {
        val childCount = layoutManager.childCount
        if (childCount == 0) {
            return null
        }
        var closestChild: View? = null
        val centerLine = when {
            layoutManager.canScrollHorizontally() -> orientationHelper.startAfterPadding + orientationHelper.totalSpace / 2
            else -> orientationHelper.endAfterPadding / 2
        }
        var absDistance = Integer.MAX_VALUE
        for (i in 0 until childCount) {
            val child = layoutManager.getChildAt(i)
            val childCenter = orientationHelper.getDecoratedStart(child) + orientationHelper.getDecoratedMeasurement(child) / 2
            val distance = abs(childCenter - centerLine)
            if (distance < absDistance) {
                closestChild = child
                absDistance = distance
            }
        }
        return closestChild
    }

    /**
     * Hook for subclasses, called after each completed layout pass.
     */
    protected open fun onLayoutFinished() {}

    override val errorMarginTop: Int get() {
        return 0
    }

    /**
     * Receives 0 when the item sits on the centre line and rises to 1 as it moves away.
     */
    interface CoverFlowListener {
        fun onProgressChanged(progress: Float)
    }

    /**
     * Adapter position of the centred child, or -1 when there is no layout manager or no child.
     */
    val isWindowVisible: Int
        get() = layoutManager?.run {
            val childView = findCenterView(this, ensureOrientationHelper(this))
            childView?.run {
                getPosition(this)
            }
        } ?: -1


    /**
     * Sizes come from the parent RecyclerView and are cached after the first non-zero measurement,
     * so later resizes do not change them.
     */
    private class CoverFlowItemDecoration : RecyclerView.ItemDecoration() {

        private var cachedOffsets: Pair<Int, Int>? = null

        private fun computeOffsets(view: View): Pair<Int, Int>? {
            return cachedOffsets ?: run {
                val size = minOf(view.width, view.height)
                if (size > 0) {
                    // Example: a 1080x600 parent gives size 600, parentOffset 30 and a left value
                    // of max(30, 240) = 240.
                    val parentOffset = (size * 0.05).toInt()
                    val left = max(parentOffset, ((view.width - size).toFloat() / 2).roundToInt())
                    (parentOffset to left).also {
                        cachedOffsets = it
                    }
                } else {
                    null
                }
            }
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            computeOffsets(parent)?.run {
                val parentOffset = first
                val childOffset = second
                // Every item gets negative side offsets, so neighbours overlap by twice
                // parentOffset. The first item's left edge and the last item's right edge are
                // replaced with the positive padding; a single item gets both.
                var leftOffset = -parentOffset
                var rightOffset = -parentOffset


                parent.layoutManager?.getPosition(view)?.apply {
                    if (this == 0) {
                        leftOffset = childOffset
                    }
                    if (this == parent.layoutManager!!.itemCount - 1) {
                        rightOffset = childOffset
                    }
                }

                outRect.left = leftOffset
                outRect.right = rightOffset

            }
        }
    }
}
