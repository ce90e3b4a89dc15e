/*
 * Keeps a sectioned topic list inside a TopicAdapter: a CounterTopic header over shortcut topics,
 * an optional SingletonTopic header over pinned custom topics, and a RefreshTopic header over
 * subscribed topics sorted by the TopicSortOrder key. loadTopics builds the first page from zipped
 * requests through buildTopicList, and later pages pass through unchanged. onTopicChanged and
 * onSubscriptionChanged edit adapter.items in place and add any missing headers. syncTopicState
 * then copies the new state onto other entries with the same id. Section bounds are recomputed
 * each time by finding header markers in adapter.items, and an adapter observer re-runs
 * updateSectionHeaders to refresh the counter header and drop an empty tail header.
 */
package com.weltatix.jike.business.main.ui.mytopics

import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.main.ui.domain.CounterTopic
import com.weltatix.jike.business.main.ui.domain.FeedTopic
import com.weltatix.jike.business.main.ui.domain.RefreshTopic
import com.weltatix.jike.business.main.ui.domain.SingletonTopic
import com.weltatix.jike.data.server.meta.customtopic.CustomTopic
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.response.customtopic.CustomTopicListResponse
import com.weltatix.jike.data.server.response.topic.TopicListResponse
import com.weltatix.jike.model.api.ShortcutsApi
import com.weltatix.jike.model.api.SortOptions
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.adapter.TopicAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.parcel.copy
import io.reactivex.Observable

/**
 * 话题排序
 */
class TopicSortPresenter(private val sortHelper: TopicSortOrder) {

    /**
     * Shortcut cap from the last first-page shortcuts response; createSectionHeader copies it into
     * each header, so headers built before that response emits carry 0.
     */
    private var shortcutLimit = 0
    /**
     * When true, the first page also requests created custom topics and builds the SingletonTopic
     * section from them.
     */
    private var showCustomTopic = false

    var dataView: LoadMoreRecyclerView<Topic>? = null
    /**
     * Each assignment registers a new observer on the new adapter. Only whole-set changes and
     * range removals re-run updateSectionHeaders, because inserts are not overridden and leave
     * header state as it was.
     */
    var adapter: TopicAdapter? = null
        set(value) {
            field = value
            field?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onChanged() {
                    updateSectionHeaders()
                }

                override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                    updateSectionHeaders()
                }
            })
        }

    /**
     * Each section range includes its own header, so "has more" means a header plus at least one
     * topic. When no section has topics but the list is not empty, the data view gets an empty
     * list and nothing else runs. Example: [Counter, A, B, Refresh] gives a shortcut count of 2
     * and enabled false, and the lone Refresh header is removed because its section has no topics.
     */
    private fun updateSectionHeaders() {
        val adapter = this.adapter ?: return
        val topics = adapter.items
        val hasTail = hasMoreTail()
        val hasSubscribed = hasMoreSubscribed()
        val hasShortcuts = hasMoreShortcuts()
        if (!hasShortcuts && !hasSubscribed && !hasTail) {
            if (topics.isNotEmpty()) {
                dataView?.onDataLoaded(emptyList())
            }
            return
        }

        // 若已经有「我的快捷话题」
        indexOfShortcutHeader()
                .takeIf { it >= 0 }
                ?.let {
                    (topics.getOrNull(it) as? CounterTopic)?.let { header ->
                        var updateShortcutHeader = false
                        // The header is enabled only while the shortcut section holds no topics.
                        if (header.enabled != !hasShortcuts) {
                            header.enabled = !hasShortcuts
                            updateShortcutHeader = true
                        }

                        (getShortcutTopics().size - 1).let { count ->
                            if (header.count != count) {
                                header.count = count
                                updateShortcutHeader = true
                            }
                        }

                        if (updateShortcutHeader) {
                            // One update notification covers both the enabled flag and the count,
                            // and it is skipped when neither changed.
                            adapter.notifyItemUpdate(adapter.getItemSpan(it))
                        }
                    }
                }

        // 若尾部分区没有话题，移除其标题
        if (!hasTail) {
            // getOrNull tolerates -1, so nothing is removed when there is no tail header.
            topics.getOrNull(indexOfTailHeader())?.let {
                adapter.removeItem(it)
            }
        }
    }

    /**
     * A null pagination marks the first page. The subscribed request is zipped with the shortcut
     * request, and also with the custom-topic request when showCustomTopic is set, so the page
     * emits only after all of them emit and fails if any one fails. Later pages return the raw
     * subscribed page without headers.
     */
    fun loadTopics(pagination: Any?): Observable<TopicListResponse> {
        // load subscribed
        var subscribedObs = TopicApi.listSubscribedTopicsByFilter(SortOptions.create(sortHelper.sortKey), pagination)

        // 首页加载
        if (null == pagination) {
            // load shortcuts
            val shortcutsRequest = ShortcutsApi.fetchToppingShortcuts()
                    .map {
                        // Side effect: the limit is stored before buildTopicList runs, so the
                        // headers it creates carry it.
                        shortcutLimit = it.limit
                        it.shortcuts
                    }

            // load custom topics first page if needs
            if (showCustomTopic) {
                // Custom topics get pin set, so findUnpinnedTopic never picks them when a topic
                // with the same id changes.
                val customRequest = TopicApi.listCreatedCustomTopics(CustomTopicListResponse::class.java, 2, null)
                        .doOnNext { response ->
                            response.data.forEach { it.pin = true }
                        }
                // The Pair flag is true when the response has a loadMoreKey, and that makes
                // buildTopicList append a FeedTopic.
                subscribedObs = Observable.zip(
                        shortcutsRequest,
                        customRequest,
                        subscribedObs,
                        io.reactivex.functions.Function3 {
                            shortcuts, customRes, topicListResponse ->
                            buildTopicList(
                                    shortcuts,
                                    customRes.data to (null !== customRes.loadMoreKey),
                                    topicListResponse
                            )
                        }
                )
            } else {
                // Without custom topics, buildTopicList gets null and builds no SingletonTopic
                // section.
                subscribedObs = shortcutsRequest.zipWith(subscribedObs, io.reactivex.functions.BiFunction { shortcuts, topics -> buildTopicList(shortcuts, null, topics) })
            }
        }

        return subscribedObs
    }

    /**
     * Returns the first entry with the same id, skipping CustomTopic entries whose pin is set;
     * null when none matches or there is no adapter.
     */
    private fun findUnpinnedTopic(topic: Topic): Topic? {
        val topics = adapter?.items ?: return null
        return topics.find { it.id == topic.id && (it as? CustomTopic)?.pin != true }
    }

    /**
     * First removes the old entry, then inserts a copy placed by its state. An inShortcuts topic
     * goes right after the counter header, and if there is none a header with count 1 is created
     * at index 0. A subscribed-only topic goes where buildShortcutSection points, and any other
     * topic is not reinserted.
     */
    fun onTopicChanged(topic: Topic) {
        var notifyDataSetChanged = false
        adapter?.let { adapter ->
            // 先移除记录
            val unpinnedTopic = findUnpinnedTopic(topic)
            if (null !== unpinnedTopic) {
                adapter.items.remove(unpinnedTopic)
                notifyDataSetChanged = true
            }
            // 再添加
            val placeHolder = topic.copy<Topic>()
            if (null !== placeHolder) {
                val shortcutTopicsToInsert = mutableListOf<Topic>()
                val insertPosition = if (placeHolder.inShortcuts) {
                    //置顶 -> 查找是否有标题
                    val shortcutHeaderPosition = indexOfShortcutHeader()
                    if (shortcutHeaderPosition < 0) {
                        shortcutTopicsToInsert.add(createSectionHeader(1))
                        0
                    } else {
                        shortcutHeaderPosition + 1
                    }
                } else if (placeHolder.isSubscribed) {
                    // 仅仅关注 -> 查找 section 配置
                    buildShortcutSection(adapter.items).also {
                        shortcutTopicsToInsert += it.first
                    }.second
                } else {
                    // 取消关注 -> 无需添加
                    -1
                }
                if (insertPosition >= 0) {
                    shortcutTopicsToInsert.add(placeHolder)
                    adapter.items.addAll(insertPosition, shortcutTopicsToInsert)
                }
                // Set whenever a copy exists, including the unsubscribed case where only the
                // removal took place.
                notifyDataSetChanged = true
            }
            // 通知刷新
            if (notifyDataSetChanged) {
                adapter.notifyDataChanged()
            }
        }
        // Runs even without an adapter; it then finds no entries to update.
        syncTopicState(topic)
    }

    /**
     * Copies the shortcut and subscription state onto same-id entries in the SingletonTopic range,
     * such as the pinned custom copies, and skips the passed instance itself.
     */
    private fun syncTopicState(topic: Topic) {
        getSubscribedTopics().filter { it.id == topic.id && it !== topic }.forEach {
            it.inShortcuts = topic.inShortcuts
            it.subscribedStatusRawValue = topic.subscribedStatusRawValue
        }
    }

    /**
     * Returns the extra rows to insert and the insert position for a subscribed topic. With a tail
     * header, the topic goes right after it and no rows are added. Without one, the position is
     * the end of origin, after a new RefreshTopic and, if the counter header is also missing, a
     * counter header with count 0; for example, [Counter, A] gives ([Refresh], 2).
     */
    private fun buildShortcutSection(origin: List<Topic>): Pair<MutableList<Topic>, Int> {
        val shortcutTopicsToInsert: MutableList<Topic> = mutableListOf()
        val insertPosition = indexOfTailHeader().let { tailHeaderPosition ->
            if (tailHeaderPosition < 0) {
                if (indexOfShortcutHeader() < 0) {
                    shortcutTopicsToInsert.add(createSectionHeader(0))
                }
                shortcutTopicsToInsert.add(RefreshTopic(::fetchTopicList))
                origin.size
            } else {
                tailHeaderPosition + 1
            }
        }
        return shortcutTopicsToInsert to insertPosition
    }

    /**
     * Status 0 removes the unpinned entry. Any other status inserts a copy at the top of the tail
     * section, using a single insert when no headers are needed and a full refresh when headers
     * are added.
     */
    fun onSubscriptionChanged(topic: Topic) {
        adapter?.also { adapter ->
            if (topic.subscribedStatusRawValue == 0) {
                // 取消关注 -> 查找并移除
                findUnpinnedTopic(topic)?.let {
                    adapter.removeDataAt(adapter.indexOfItem(it))
                }
            } else {
                // 关注 -> 添加
                val origin = adapter.items
                val (shortcutTopicsToInsert, insertPosition) = buildShortcutSection(origin)
                if (insertPosition >= 0) {
                    topic.copy<Topic>()?.also {
                        if (shortcutTopicsToInsert.isEmpty()) {
                            adapter.insertItem(insertPosition, it)
                        } else {
                            shortcutTopicsToInsert += it
                            adapter.items.addAll(insertPosition, shortcutTopicsToInsert)
                            adapter.notifyDataChanged()
                        }
                    }
                }
            }
        }
        syncTopicState(topic)
    }

    /**
     * A header built with count 0 is enabled and any other count disables it.
     */
    private fun createSectionHeader(count: Int) = CounterTopic().also {
        it.count = count
        it.limit = shortcutLimit
        it.enabled = (0 == count)
    }

    /**
     * Sections go in order: the counter header with shortcuts, omitted only when shortcuts, custom
     * topics and subscribed topics are all empty; SingletonTopic with custom topics, plus a
     * FeedTopic when more exist; then RefreshTopic with subscribed topics. For example, no
     * shortcuts, no custom topics and 3 subscribed give [Counter(0), Refresh, s1, s2, s3]. The
     * assembled list replaces the response data and the same response is returned.
     */
    private fun buildTopicList(shortcuts: List<Topic>, customTopics: Pair<List<Topic>, Boolean>?, topicResponse: TopicListResponse): TopicListResponse {
        val data = mutableListOf<Topic>()
        val (customData, customHasMore) = customTopics ?: (emptyList<Topic>() to false)

        // 标题一：我的快捷话题
        if (shortcuts.isEmpty() && customData.isEmpty()) {
            if (topicResponse.data.isNotEmpty()) {
                data.add(createSectionHeader(shortcuts.size))
                data.addAll(shortcuts)
            }
        } else {
            data.add(createSectionHeader(shortcuts.size))
            data.addAll(shortcuts)
        }

        // 标题二：自定义话题
        if (customData.isNotEmpty()) {
            data.add(SingletonTopic())
            data.addAll(customData)
            if (customHasMore) {
                data.add(FeedTopic())
            }
        }

        // 标题三：关注的话题
        if (topicResponse.data.isNotEmpty()) {
            data.add(RefreshTopic(::fetchTopicList))
            data.addAll(topicResponse.data)
        }
        topicResponse.data.replace(data)
        return topicResponse
    }

    /**
     * Re-requests the first subscribed page with the current sort key and rebuilds it around the
     * shortcut and SingletonTopic ranges already in the adapter, with headers dropped. A FeedTopic
     * already in that range is carried along as an item, and errors are ignored.
     */
    private fun fetchTopicList() {
        TopicApi.listSubscribedTopicsByFilter(SortOptions.create(sortHelper.sortKey), null).map {
            buildTopicList(getShortcutTopics().drop(1), getSubscribedTopics().drop(1) to false, it)
        }.subscribe({
            dataView?.onDataLoaded(it.data)
        }, { })
    }

    /**
     * Runs from the counter header up to the next header present, or to the end of the list, and
     * includes the header itself, hence the -1 and > 1 checks. Empty when there is no adapter or
     * no counter header.
     */
    private fun getShortcutTopics(): List<Topic> =
            adapter?.items
                    ?.let { data ->
                        indexOfShortcutHeader().takeIf { it >= 0 }?.let { fromIndex ->
                            data.subList(
                                    fromIndex,
                                    indexOfSubscribedHeader().takeIf { it >= 0 }
                                            ?: indexOfTailHeader().takeIf { it >= 0 }
                                            ?: data.size
                            )
                        }
                    }
                    ?: emptyList()

    private fun getSubscribedTopics(): List<Topic> =
            adapter?.items
                    ?.let { data ->
                        indexOfSubscribedHeader().takeIf { position -> position >= 0 }?.let {
                            // Ends at the tail header, or at the end of the list when there is
                            // none.
                            data.subList(it, indexOfTailHeader().takeIf { it >= 0 } ?: data.size)
                        }
                    }
                    ?: emptyList()

    private fun getTailTopics(): List<Topic> =
            adapter?.items
                    ?.let { data ->
                        indexOfTailHeader().takeIf { it >= 0 }?.let {
                            data.subList(it, data.size)
                        }
                    }
                    ?: emptyList()

    /**
     * Each is true only when its section has at least one topic besides its header.
     */
    private fun hasMoreShortcuts() = getShortcutTopics().size > 1

    private fun hasMoreSubscribed() = getSubscribedTopics().size > 1

    private fun hasMoreTail() = getTailTopics().size > 1

    /**
     * Each header is found with indexOf against its type's shared instance, so lookup relies on
     * that type's equality. -1 means the header is absent or there is no adapter.
     */
    private fun indexOfShortcutHeader() = adapter?.items?.indexOf(CounterTopic.instance) ?: -1

    private fun indexOfSubscribedHeader() = adapter?.items?.indexOf(SingletonTopic.instance) ?: -1

    private fun indexOfTailHeader() = adapter?.items?.indexOf(RefreshTopic.instance) ?: -1

}
