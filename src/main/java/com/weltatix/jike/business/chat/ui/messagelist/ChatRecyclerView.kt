/*
 * A chat message RecyclerView that sets itself up in init with a reversed, end-stacked linear
 * layout, no item animator, a top padding margin and per-item bottom spacing. It also offers
 * position helpers that read from that layout manager.
 */
package com.weltatix.jike.business.chat.ui.messagelist

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.weltatix.jike.core.click.view.NightRecyclerView
import com.weltatix.jike.view.widget.SpaceItemDecoration
import io.belvinor.android.sdk.attr.dip

class ChatRecyclerView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        NightRecyclerView(context, attrs, defStyle) {

    // Casts on every read, so replacing layoutManager with a manager of another type makes this
    // throw.
    val linearLayoutManager: LinearLayoutManager
        get() = layoutManager as LinearLayoutManager

    init {
        this.layoutManager = LinearLayoutManager(context).apply {
            reverseLayout = true
            stackFromEnd = true
        }
        itemAnimator = null

        val margin = this.context.dip(10)
        // With clipping off, rows are drawn through the top padding instead of being cut at it.
        clipToPadding = false
        setPadding(paddingLeft, margin, paddingRight, paddingBottom)
        addItemDecoration(SpaceItemDecoration(bottom = margin))
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    fun scrollToTop() {
        // With reverseLayout, adapter position 0 is laid out at the bottom edge of the list.
        scrollToPosition(0)
    }

    // Both bounds are inclusive, and with no visible rows the last-visible position is -1, so any
    // non-negative position returns false.
    fun isPositionVisible(position: Int): Boolean {
        return linearLayoutManager.findFirstVisibleItemPosition() <= position &&
                linearLayoutManager.findLastVisibleItemPosition() >= position
    }

}
