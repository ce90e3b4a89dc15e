/*
 * Turns a list into an endless card source. Each bind takes the next item from a cyclic iterator
 * over the same list.
 */
package com.weltatix.jike.business.main.explore.bullet

import android.view.View

abstract class CyclicDataSource<DATA> : CardItemProvider<DATA> {
    val items: MutableList<DATA> = ArrayList()
    override val count: Int
        get() = items.size
    /**
     * Wraps the live items list, so items added later are included in the cycle.
     */
    open val iterator = CyclicIterator(items)

    /**
     * An empty list skips binding and leaves the view as it was. This also keeps the iterator from
     * taking a modulo by zero.
     */
    final override fun bindView(view: View) {
        if (items.isNotEmpty()) {
            bindItem(view, iterator.next())
        }
    }

    abstract fun bindItem(view: View, data: DATA)

}
