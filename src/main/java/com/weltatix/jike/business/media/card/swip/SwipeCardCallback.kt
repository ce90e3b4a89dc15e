/*
 * Handles swipe-to-dismiss for a stacked card list, and only the card at adapter position 0 may
 * swipe. While it moves, onChildDraw tilts that top card and moves each card behind it one step
 * toward the next level, using the same 0.05 scale steps and SwipeCardDimens offsets as
 * SwipeCardLayoutManager. The threshold overrides stop a mostly vertical offset from ever
 * completing a swipe, so such a drag springs back. A completed swipe resets the tilt and passes
 * the layout position to the onSwiped lambda.
 */
package com.weltatix.jike.business.media.card.swip

import android.graphics.Canvas
import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.pow
import kotlin.math.sqrt

class SwipeCardCallback(private val recyclerView: RecyclerView, private val onSwiped: (position: Int) -> Unit) : ItemTouchHelper.Callback() {


    /**
     * There are no drag flags, and all four swipe directions are allowed only for position 0, so
     * the cards behind the top card never move on their own.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        //只有第一个item支持滑动
        return makeMovementFlags(0, if (viewHolder.adapterPosition == 0) ItemTouchHelper.LEFT or ItemTouchHelper.UP or ItemTouchHelper.RIGHT or ItemTouchHelper.DOWN else 0)
    }

    // 关闭上下左右拖拽功能
    override fun isLongPressDragEnabled() = false

    override fun isItemViewSwipeEnabled() = true

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // onChildDraw tilted this view, so the rotation is cleared to keep the tilt from carrying
        // into the view's next use.
        viewHolder.itemView.rotation = 0.toFloat()
        onSwiped.invoke(viewHolder.layoutPosition)
    }

    // 滑动中, 不断添加translation translationZ rotation 的效果
    override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float,
                             actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // This is the drag distance over half the list width, capped at 1. For example, width
        // 1000, dX 300 and dY 400 give 500 / 500 = 1.0.
        var dragFraction = sqrt((dX * dX + dY * dY).toDouble()) / (this.recyclerView.width.toFloat() * 0.5f)
        if (dragFraction > 1) {
            dragFraction = 1.0
        }
        // 在滑动过程中, 之前放大的 item 会逐个还原位置和放大比例
        val childCount = recyclerView.childCount
        for (position in 0 until childCount) {
            val childView = recyclerView.getChildAt(position)
            // Children are added deepest first, so the last child is the top card at level 0.
            val level = childCount - position - 1
            if (level > 0) {
                // Level 2 at fraction 0.5 gives 1 - 0.1 + 0.025 = 0.925, which is halfway to the
                // level 1 scale of 0.95.
                val f = (1 - level * 0.05.toFloat() + 0.05f * dragFraction).toFloat()
                childView.scaleX = f
                if (level < 3) {
                    childView.scaleY = f
                    childView.translationY = (SwipeCardDimens.stackOffsetY * level - dragFraction * SwipeCardDimens.stackOffsetY).toFloat()
                    childView.translationZ = (SwipeCardDimens.stackOffsetZ * (3 - level) + dragFraction * SwipeCardDimens.stackOffsetZ).toFloat()
                }
            } else {
                // The tilt is clamped to ±1 and then multiplied by 15 degrees. For example, dX
                // -250 on width 1000 gives -0.5, which becomes -7.5 degrees.
                var rotation = (dX / (this.recyclerView.width.toFloat() * 0.5f))
                when {
                    rotation > 1 -> {
                        rotation = 1.toFloat()
                    }
                    rotation < -1 -> {
                        rotation = (-1).toFloat()
                    }
                }
                rotation *= 15
                childView.rotation = rotation
            }
        }
    }


    // 不允许被拖动交换位置
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false


    /**
     * MAX_VALUE means that drag distance alone never completes a mostly vertical swipe.
     */
    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder) = if (viewHolder.itemView.isOffsetVertical()) Float.MAX_VALUE else super.getSwipeThreshold(viewHolder)

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // The last child is the top card, and fling dismissal stays off while that card is offset
        // mostly vertically.
        val lastView = recyclerView.getChildAt(recyclerView.childCount - 1)
        return if (lastView.isOffsetVertical()) Float.MAX_VALUE else super.getSwipeEscapeVelocity(defaultValue)
    }


    override fun getSwipeVelocityThreshold(defaultValue: Float): Float {
        val lastView = recyclerView.getChildAt(recyclerView.childCount - 1)
        return if (lastView.isOffsetVertical()) Float.MAX_VALUE else super.getSwipeVelocityThreshold(defaultValue)
    }

    private fun View?.isOffsetVertical(): Boolean {
        if (this == null) {
            return false
        }
        // Compares the squared offset on each axis, and a tie, including no offset at all, counts
        // as vertical.
        return (x - left).toDouble().pow(2.0) <= (y - top).toDouble().pow(2.0)
    }
}
