/*
 * Shows a fixed set of topics whose ids, together with a title, arrive in the fragment arguments.
 * handleIntent copies the "ids" string list and the "title" before the list loads. The list view
 * requests those ids from TopicApi.listUserTopics with the given page position and has load-more
 * turned off. Rows are SimpleTopicViewHolder instances inflated from the simple topic layout.
 */
package com.weltatix.jike.business.main.ui

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.core.viewholder.topic.SimpleTopicViewHolder
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.model.api.RequestParams
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.adapter.TopicAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R

/**
 * Topic list
 */
class TopicListByIdsFragment : RgListFragment<RefreshTarget<*>>() {

    private var viewCache: HashMap<Any, Any>? = null

    private val topicIds = mutableListOf<String>()

    private var title: String? = null

    override fun createRefreshLayout(): RefreshTarget<*> {
        return newPullRefreshLayout()
    }

    override fun handleIntent(intent: Intent) {
        withArguments { b: Bundle? ->
            b!!.getStringArrayList("ids")?.let { topicIds.addAll(it) }
            title = b.getString("title")
        }
    }

    override fun getSecondaryPageName(): String {
        // With no title in the arguments, the page name is an empty string.
        return title.orEmpty()
    }

    protected open fun newPullRefreshLayout(): PullRefreshLayout<Topic> {
        return PullRefreshLayout(context)
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreRecyclerView<Topic>(rgActivity) {
            /**
             * The whole topicIds list is sent on each request, with position used as the page.
             */
            override fun requestPageAt(position: Int): io.reactivex.Observable<List<Topic>> {
                return TopicApi.listUserTopics(RequestParams.newBuilder()
                        .setIds(topicIds)
                        .setPage(position)
                        .build())
            }

            /**
             * Always false, so load-more is off for this fixed id list.
             */
            override val isLoadMoreEnabled: Boolean get() {
                return false
            }
        }
    }

    override fun createAdapter(): BaseListAdapter<*, *> {
        // Besides returning the new adapter, apply also stores it in the adapter property.
        return SimpleTopicAdapter(R.layout.list_item_simple_topic).apply { adapter = this }
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    class SimpleTopicAdapter(layout: Int) : TopicAdapter(layout) {
        override fun createItemHolder(group: ViewGroup): BaseTopicViewHolder {
            // Both item and placeholder holders go through createPlaceholderHolder, so every row
            // is a SimpleTopicViewHolder.
            return createPlaceholderHolder(group)
        }

        override fun createPlaceholderHolder(parent: ViewGroup): BaseTopicViewHolder {
            val view = ViewUtils.inflate(parent.context, itemLayout, parent)
            return SimpleTopicViewHolder(view, this@SimpleTopicAdapter)
        }
    }
}
