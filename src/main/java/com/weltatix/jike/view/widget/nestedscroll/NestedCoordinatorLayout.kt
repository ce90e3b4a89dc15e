/*
 * Makes the coordinator both a nested-scroll parent for its content and a nested-scroll child of
 * its own ancestors, so scrolls inside it can be shared outward. A NestedScrollingChildHelper
 * forwards start, pre-scroll, scroll and stop calls upward, and NestedAppBarLayout's Behavior
 * calls those methods directly for its own drags and flings. Pre-scrolls from content are split
 * into three passes around the behaviors, and scrollState records which pass is running when an
 * ancestor is consulted.
 */
package com.weltatix.jike.view.widget.nestedscroll

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.NestedScrollingChild2
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

class NestedCoordinatorLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CoordinatorLayout(context, attrs, defStyleAttr), NestedScrollingChild2 {
    private val childHelper: NestedScrollingChildHelper = NestedScrollingChildHelper(this)
    private var nestedScrollTarget: View? = null
    /**
     * Set to 1 during a bar drag or the first ancestor pre-scroll, 2 during the second ancestor
     * pass, 3 when unconsumed scroll is offered upward; never reset here.
     */
    var scrollState = 0
    /**
     * Vertical velocity of the last pre-fling from content, truncated to Int.
     */
    var lastFlingVelocity = 0
        private set

    /**
     * Goes through the helper override below, so the coordinator can act as a nested child from
     * creation.
     */
    init {
        isNestedScrollingEnabled = true
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.setNestedScrollingEnabled(enabled)
    }

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
                             dyUnconsumed: Int, offsetInWindow: IntArray?, type: Int): Boolean {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, type)
    }

    override fun startNestedScroll(axes: Int, type: Int): Boolean {
        return childHelper.startNestedScroll(axes, type)
    }

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?, type: Int): Boolean {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, type)
    }

    override fun stopNestedScroll(type: Int) {
        childHelper.stopNestedScroll(type)
    }

    override fun hasNestedScrollingParent(type: Int): Boolean {
        return childHelper.hasNestedScrollingParent(type)
    }


    /**
     * Ancestors pre-scroll first, this layout's behaviors take the rest, then ancestors get a
     * second pass at what remains. For dy 100 with ancestors taking 30, behaviors 50 and ancestors
     * 20 more, consumed[1] is 100.
     */
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // First let the top-level deal with it
        scrollState = 1
        mNestedScrollingV2ConsumedParent.fill(0)
        dispatchNestedPreScroll(dx, dy, mNestedScrollingV2ConsumedParent, null, type)
        val dxParent = mNestedScrollingV2ConsumedParent[0]
        val dyParent = mNestedScrollingV2ConsumedParent[1]
        val newDx = dx - mNestedScrollingV2ConsumedParent[0]
        val newDy = dy - mNestedScrollingV2ConsumedParent[1]

        // Now let our scrolling delegate deal with it
        mNestedScrollingV2ConsumedParent.fill(0)
        super.onNestedPreScroll(target, newDx, newDy, mNestedScrollingV2ConsumedParent, type)
        val dxConsumedTotal = dxParent + mNestedScrollingV2ConsumedParent[0]
        val dyConsumedTotal = dyParent + mNestedScrollingV2ConsumedParent[1]
        val newDx2 = newDx - mNestedScrollingV2ConsumedParent[0]
        val newDy2 = newDy - mNestedScrollingV2ConsumedParent[1]

        scrollState = 2
        mNestedScrollingV2ConsumedParent.fill(0)
        dispatchNestedPreScroll(newDx2, newDy2, mNestedScrollingV2ConsumedParent, null, type)
        consumed[0] = dxConsumedTotal + mNestedScrollingV2ConsumedParent[0]
        consumed[1] = dyConsumedTotal + mNestedScrollingV2ConsumedParent[1]
    }

    override fun onNestedScroll(target: View, dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int,
                                dyUnconsumed: Int, type: Int) {
        var myConsumedX = 0
        var myConsumedY = 0
        // Leftover scroll is offered upward as a pre-scroll, and only the part ancestors do not
        // take reaches the behaviors as unconsumed.
        if (dxUnconsumed != 0 || dyUnconsumed != 0) {
            scrollState = 3
            mNestedScrollingV2ConsumedParent.fill(0)
            dispatchNestedPreScroll(dxUnconsumed, dyUnconsumed, mNestedScrollingV2ConsumedParent, null, type)
            myConsumedX = mNestedScrollingV2ConsumedParent[0]
            myConsumedY = mNestedScrollingV2ConsumedParent[1]
        }
        super.onNestedScroll(target, dxConsumed + myConsumedX, dyConsumed + myConsumedY,
                dxUnconsumed - myConsumedX, dyUnconsumed - myConsumedY, type)
    }

    override fun onNestedPreFling(target: View, velocityX: Float, velocityY: Float): Boolean {
        lastFlingVelocity = velocityY.toInt()
        return super.onNestedPreFling(target, velocityX, velocityY)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // The upward nested scroll is started first and kept even if no behavior accepts; the
        // target is accepted if either side does.
        val myResult = startNestedScroll(axes, type)
        val superResult = super.onStartNestedScroll(child, target, axes, type)
        return superResult || myResult
    }

    override fun onStopNestedScroll(target: View, type: Int) {
        super.onStopNestedScroll(target, type)

        // nestedScrollTarget is set only while the upward stop runs, so resetNestedScrollChildren
        // can stop a RecyclerView target only when called during that stop.
        nestedScrollTarget = target
        stopNestedScroll(type)
        nestedScrollTarget = null
    }

    /**
     * Shared buffer for every consumed result; zeroed before each dispatch.
     */
    private val mNestedScrollingV2ConsumedParent = IntArray(2)

    /**
     * Stops the current target's scrolling if it is a RecyclerView, and cancels any fling on
     * direct NestedAppBarLayout children.
     */
    fun resetNestedScrollChildren() {
        (nestedScrollTarget as? RecyclerView)?.stopScroll()
        children.forEach {
            (it as? NestedAppBarLayout)?.cancelFling()
        }
    }

    companion object
}
