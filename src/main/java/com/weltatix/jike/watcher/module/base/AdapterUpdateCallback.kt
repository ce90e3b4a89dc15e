/*
 * Forwards each list update to the matching notify call on adapter, and remembers the lowest
 * position any insertion touched so the owner can react once a diff has been dispatched.
 */
package com.weltatix.jike.watcher.module.base

import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

class AdapterUpdateCallback : ListUpdateCallback {

    lateinit var adapter: RecyclerView.Adapter<*>

    /**
     * -1 means no insertion has been seen yet. Otherwise it holds the smallest inserted position:
     * inserts at 5 and then 2 leave 2. The owner resets it.
     */
    var firstPosition = -1

    override fun onInserted(position: Int, count: Int) {
        if (firstPosition == -1 || firstPosition > position) {
            firstPosition = position
        }

        adapter.notifyItemRangeInserted(position, count)
    }

    override fun onChanged(position: Int, count: Int, payload: Any?) {
        adapter.notifyItemRangeChanged(position, count, payload)
    }

    override fun onRemoved(position: Int, count: Int) {
        adapter.notifyItemRangeRemoved(position, count)
    }

    override fun onMoved(fromPosition: Int, toPosition: Int) {
        adapter.notifyItemMoved(fromPosition, toPosition)
    }

}
