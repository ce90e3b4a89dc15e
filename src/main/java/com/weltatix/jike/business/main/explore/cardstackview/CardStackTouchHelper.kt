/*
 * Claims a gesture for the card stack only once the finger passes the touch slop while the layout
 * manager can drag. From then on onTouchEvent turns each move into a delta for drag and ends the
 * gesture with release. The fields hold the state of one gesture and are reset on every down.
 */
package com.weltatix.jike.business.main.explore.cardstackview

import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView

/**
 * Turns touch drags on a CardStackView into drags of its top card (CardStackLayoutManager.drag)
 * and a release at the end of the gesture.
 */
class CardStackTouchHelper : RecyclerView.SimpleOnItemTouchListener() {

    private var lastX = 0f
    private var lastY = 0f
    private var downX = 0f
    private var downY = 0f
    private var dragging = false
    private var touchSlop = 0

    fun attach(recyclerView: RecyclerView) {
        // Until attach runs, touchSlop stays 0 and any movement starts a drag.
        touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
        recyclerView.addOnItemTouchListener(this)
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        val manager = rv.layoutManager as? CardStackLayoutManager ?: return false
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                lastX = e.x
                lastY = e.y
                // Every gesture starts undecided, so a drag cannot leak into the next touch.
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging && manager.canDrag()
                        && (Math.abs(e.x - downX) > touchSlop || Math.abs(e.y - downY) > touchSlop)) {
                    dragging = true
                    // Stops parent views, such as a scrolling container, from taking the gesture
                    // away mid-drag.
                    rv.parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        return dragging
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        val manager = rv.layoutManager as? CardStackLayoutManager ?: return
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                // Deltas come from the previous event because drag accumulates them. lastX and
                // lastY stay at the down point until the first move handled here, so that delta
                // covers the whole distance from the down point.
                manager.drag(e.x - lastX, e.y - lastY)
                lastX = e.x
                lastY = e.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A cancel also releases, so the card either swipes out or snaps back instead of
                // being left mid-drag.
                dragging = false
                manager.release()
            }
        }
    }
}
