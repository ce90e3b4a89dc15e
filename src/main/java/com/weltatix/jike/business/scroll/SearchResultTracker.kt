/*
 * Reports which search results a list session covered. While scrolling, it tags each visible
 * exposure card's data with its index and screen position and widens the range of positions seen.
 * Report turns that range into at most 50 items and sends their ids in groups of 20, with the
 * query, the time and the scroll depth. It also adds subscribe or follow states when the results
 * are topics or users.
 */
package com.weltatix.jike.business.scroll

import androidx.core.view.children
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.scroll.target.RecyclerScrollTarget
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
import com.weltatix.jike.data.client.ability.event.EventPropertyHolder
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.view.LoadMoreRecyclerView

class SearchResultTracker(
        private val recyclerView: LoadMoreRecyclerView<*>,
        private val searchParamsFunc: () -> Pair<String, String>
) : PageTracker(RecyclerScrollTarget(recyclerView)) {
    private var visibleRange: Pair<Int, Int>? = null
    private var lastVisibleIndex = 0
    /**
     * Starts at Int.MAX_VALUE so the first real position always becomes the minimum; onStart
     * resets both bounds.
     */
    private var firstVisibleIndex = Int.MAX_VALUE

    init {
        visibilityHook = ViewScrollable(recyclerView)
    }

    override fun onStart() {
        firstVisibleIndex = Int.MAX_VALUE
        lastVisibleIndex = 0
        visibleRange = null
    }

    override fun onScrollUpdate() {
        val range = recyclerView.linearLayoutManager.run {
            findFirstVisibleItemPosition() to findLastVisibleItemPosition()
        }
        // An unchanged visible range skips the tagging pass.
        if (range == visibleRange) {
            return
        }
        visibleRange = range
        val rvHeight = recyclerView.height
        val y = recyclerView.computeVerticalScrollOffset()
        // Card indexes count only items that are not InsertTypeProvider, so inserted rows do not
        // shift them.
        val list = recyclerView.adapter.items
                .filterNot { it is InsertTypeProvider }
        recyclerView.children
                .mapNotNull { recyclerView.getChildViewHolder(it) as? ExposureViewHolder<*> }
                .filter { it.data is EventPropertyHolder }
                .forEach { vh ->
                    val properties = vh.data as EventPropertyHolder
                    list.indexOf(vh.data)
                            .takeIf { it >= 0 }
                            ?.let { index -> properties.putEventProperty("current_card_index", index) }
                    if (rvHeight > 0) {
                        // Screen position is the card's top in content coordinates divided by the
                        // list height: top 200, offset 1800 and height 1000 give 2.0.
                        properties.putEventProperty("current_page_screen", (vh.itemView.top + y).toFloat() / rvHeight)
                    }
                }

        if (range.first < firstVisibleIndex) {
            firstVisibleIndex = range.first
        }
        if (range.second > lastVisibleIndex) {
            lastVisibleIndex = range.second
        }
    }

    override fun report() {
        val lm = recyclerView.linearLayoutManager ?: return
        val adapter = recyclerView.adapter
        // Combines the widest positions seen with the current ones before mapping adapter
        // positions to data indexes.
        val firstVisibleItem = adapter.toDataIndex(lm.findFirstVisibleItemPosition().coerceAtMost(firstVisibleIndex))
        var lastVisibleItem = adapter.toDataIndex(lm.findLastVisibleItemPosition().coerceAtLeast(lastVisibleIndex))
        // A negative last index falls back to the final data item.
        if (lastVisibleItem < 0) {
            lastVisibleItem = adapter.items.size - 1
        }
        val items =
                // 最多取 50 项
                if (firstVisibleItem < 0 || lastVisibleItem < firstVisibleItem) {
                    null
                } else {
                    adapter.items.let {
                        // With first 3, last 80 and 100 items, the end is min(81, 100, 53) = 53,
                        // giving items 3 through 52.
                        it.subList(firstVisibleItem, (lastVisibleItem + 1).coerceAtMost(it.size).coerceAtMost(firstVisibleItem + 50))
                    }
                }
        // Nothing is reported when the range is invalid or empty.
        if (items == null || items.isEmpty()) {
            return
        }

        val pageTrack = PageTrack.FACTORY.of("view_search_results", pageKey)
                .addParam("page_view_screens" to screenRatio)
        searchParamsFunc().let {
            pageTrack.addParam("search_query" to it.first)
            pageTrack.addParam("search_time" to it.second)
        }
        // Items are grouped by position in blocks of 20: 50 items give result_ids, result_ids_1
        // and result_ids_2 with 20, 20 and 10 ids, and null ids are dropped.
        val chuncks = items
                .withIndex()
                .groupBy { it.index / 20 }
                .values
                .map { it.map { it.value } }
        chuncks.forEachIndexed { index, it ->
            val key = if (index == 0) "result_ids" else "result_ids_$index"
            pageTrack.addParam(key to it.mapNotNull { it.id() }.joinToString(","))
        }
        // Statuses are added only when the last item is a Topic or User; any other item, or a flag
        // that is not true, is written as false.
        when (items.lastOrNull()) {
            is Topic, is User -> {
                pageTrack.addParam("result_status" to items.map {
                    when (it) {
                        is Topic -> it.isSubscribed
                        is User -> it.following
                        else -> null
                    }
                            .let { isSubscribed -> if (isSubscribed == true) "true" else "false" }
                }.joinToString(","))
            }
        }

        ServiceHub.statService.trackClickArgs(pageTrack)
    }

    companion object
}
