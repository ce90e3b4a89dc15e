/*
 * Checks how BaseAdapter orders its rows, maps adapter positions to data indexes, applies the
 * header margin and reports the removal of the load-more row. Adapter subclasses it with a minimal
 * Holder and a loaded helper that adds items, marks the load finished and then notifies. Every
 * test calls loaded before asserting on positions.
 */
package com.weltatix.jike.core.scaffold.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class BaseAdapterTest {

    class Holder(view: View, list: ItemList<*>) : BaseViewHolder<String>(view, list) {
        override fun onBind(oldItem: String?, newItem: String?, position: Int) {}
    }

    /**
     * createItemHolder gives each row a bare View. getHeaderMargin returns 12, the top margin the
     * second test expects on data rows after the first.
     */
    class Adapter : BaseAdapter<String, Holder>(Holder::class.java) {
        override fun createItemHolder(parent: ViewGroup) = Holder(View(parent.context), this)

        override fun getHeaderMargin() = 12

        fun loaded(items: List<String>) {
            addItems(items)
            setLoadFinished(true)
            notifyDataChanged()
        }
    }

    /**
     * The adapter sits in a vertical LinearLayoutManager, unlike the horizontal list in the last
     * test, which has no spacer footer.
     */
    private fun attached(): Pair<Adapter, RecyclerView> {
        val recyclerView = RecyclerView(RuntimeEnvironment.getApplication())
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        val adapter = Adapter()
        recyclerView.adapter = adapter
        return adapter to recyclerView
    }

    @Test
    fun rowsAreHeaderThenDataThenLoadMoreOrFooter() {
        val (adapter, recyclerView) = attached()
        adapter.setHeader { Holder(View(recyclerView.context), adapter) }
        adapter.loaded(listOf("a", "b", "c"))

        // One header, three data rows and one load-more row: 1 + 3 + 1 = 5.
        assertEquals(5, adapter.itemCount)
        assertEquals(listOf(-3, -2, -2, -2, -5), (0 until 5).map { adapter.getItemViewType(it) })
        // Position 1 is the first row after the header, so it maps to data index 0. Position 4 is
        // not a data row and maps to -1.
        assertEquals(0, adapter.toDataIndex(1))
        assertEquals(-1, adapter.toDataIndex(4))
        // the end of paging turns the last slot into the (spacer) footer
        adapter.setHasMore(false, false)
        assertEquals(-4, adapter.getItemViewType(4))
        // removing a data row by its adapter position
        adapter.removeItemAt(2)
        assertEquals(listOf("a", "c"), adapter.items)
    }

    @Test
    fun dataRowsAfterTheFirstGetTheAdaptersHeaderMargin() {
        val (adapter, recyclerView) = attached()
        adapter.loaded(listOf("a", "b"))

        // Holders are created and bound directly with data view type -2 and no header set, so
        // positions 0 and 1 are data indexes 0 and 1.
        val first = adapter.onCreateViewHolder(recyclerView, -2) as Holder
        adapter.onBindViewHolder(first, 0)
        val second = adapter.onCreateViewHolder(recyclerView, -2) as Holder
        adapter.onBindViewHolder(second, 1)

        assertEquals("b", second.data)
        assertEquals(0, (first.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        assertEquals(12, (second.itemView.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
    }

    @Test
    fun endingPagingWithoutAFooterRemovesTheLoadMoreRow() {
        // a horizontal list has no spacer footer
        val recyclerView = RecyclerView(RuntimeEnvironment.getApplication())
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        val adapter = Adapter()
        recyclerView.adapter = adapter
        adapter.loaded(listOf("a", "b", "c"))
        val removed = mutableListOf<Int>()
        // Registered after loading, so the observer records only the change made by setHasMore.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                removed += positionStart
            }
        })

        adapter.setHasMore(false, true)

        // Three data rows plus the load-more row made 4. Removing that row leaves 3, and it sat at
        // position 3, just after the data.
        assertEquals(3, adapter.itemCount)
        assertEquals(listOf(3), removed)
    }
}
