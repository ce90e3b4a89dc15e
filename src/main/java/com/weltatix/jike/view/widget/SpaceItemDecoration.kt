/*
 * Gives every RecyclerView item the same fixed offsets on all four sides, whatever its position,
 * so gaps between neighbours add up: SpaceItemDecoration(8) leaves 16 between items and 8 at the
 * list edges.
 */
package com.weltatix.jike.view.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(private val left: Int = 0,
                          private val top: Int = 0,
                          private val right: Int = 0,
                          private val bottom: Int = 0) : RecyclerView.ItemDecoration() {

    constructor(all: Int) : this(all, all, all, all)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(left, top, right, bottom)
    }

}
