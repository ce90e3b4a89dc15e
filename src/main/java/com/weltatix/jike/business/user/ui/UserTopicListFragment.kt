/*
 * Shows one user's topics in a pull-to-refresh list, choosing the request and the tracking page
 * name from the type extra read in handleIntent. For the subscribed type, the first page zips
 * subscribed topics with up to four common topics. buildTopicList flattens that pair into one list
 * with heading rows and an optional view-more row; later pages carry subscribed topics only. The
 * same and customTopic types use their responses unchanged, and any other type loads nothing.
 * UserTopicAdapter supplies heading and view-more holders for default view types and
 * SimpleTopicViewHolder for ordinary topics.
 */
package com.weltatix.jike.business.user.ui

import android.content.Intent
import android.view.ViewGroup
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.core.viewholder.topic.SimpleTopicViewHolder
import com.weltatix.jike.business.main.ui.domain.TextIndexTopic
import com.weltatix.jike.business.main.ui.domain.UserTopicMore
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.response.topic.TopicListResponse
import com.weltatix.jike.data.server.response.user.CommonTopicResponse
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.rxkotlin.zipWith

class UserTopicListFragment : RgListFragment<RefreshTarget<*>>() {

    companion object {
        const val PARAM_USERNAME = "username"
        const val PARAM_TITLE = "title"
        const val PARAM_TYPE = "type"

        private const val TYPE_SUBSCRIBED = "subscribed"
        private const val TYPE_SAME = "same"
        private const val TYPE_CUSTOM_TOPIC = "customTopic"
    }

    private var username: String? = null
    private var type: String = ""
    private var title: String? = null

    private var isTopicPrivate: Boolean = false

    override fun createRefreshLayout(): RefreshTarget<*> {
        return newPullRefreshLayout
    }

    /**
     * Each access builds a new PullRefreshLayout, so callers must keep the instance they receive.
     */
    protected val newPullRefreshLayout: PullRefreshLayout<Topic>
        get() {
            return PullRefreshLayout<Topic>(requireContext())
        }

    override fun handleIntent(intent: Intent) {
        username = intent.getStringExtra(PARAM_USERNAME)
        title = intent.getStringExtra(PARAM_TITLE)
        // A missing extra becomes the empty string, which matches no branch in getPageName or
        // requestPage, so nothing is requested.
        type = intent.getStringExtra(PARAM_TYPE) ?: ""
    }

    override fun getSecondaryPageName(): String {
        return title ?: ""
    }

    /**
     * Maps type to a tracking page name; unknown types fall back to the base class name.
     */
    override fun getPageName(): String {
        return when (type) {
            TYPE_SUBSCRIBED -> "OTHERS_TOPIC_ALL"
            TYPE_SAME -> "COMMON_TOPIC_ALL"
            TYPE_CUSTOM_TOPIC -> "TOPIC_CREATED_ALL"
            else -> super.getPageName()
        }
    }

    override fun createAdapter(): BaseListAdapter<*, *> {
        adapter = UserTopicAdapter(R.layout.list_item_simple_topic)
        return adapter
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreListView<Topic, TopicListResponse>(context!!) {
            /**
             * Chooses the source by type on every page load, so type and username must be set by
             * handleIntent before loading starts.
             */
            override fun requestPage(loadMoreKey: Any?): Observable<TopicListResponse> {
                return when (type) {
                    TYPE_SUBSCRIBED -> {
                        (if (loadMoreKey == null) {
                            TopicApi.listSubscribedTopics(username, loadMoreKey)
                                    .zipWith(TopicApi.listCommonTopics(CommonTopicResponse::class.java, username, 4, loadMoreKey))
                                    .map { buildTopicList(it) }
                        } else {
                            TopicApi.listSubscribedTopics(username, loadMoreKey)
                        }).doOnError { isTopicPrivate = false }
                    }
                    TYPE_SAME -> TopicApi.listCommonTopics(TopicListResponse::class.java, username, null, loadMoreKey)
                    // The username is not passed for created custom topics, unlike the other two
                    // branches.
                    TYPE_CUSTOM_TOPIC -> TopicApi.listCreatedCustomTopics(TopicListResponse::class.java, null, loadMoreKey)
                    else -> Observable.empty()
                }
            }
        }
    }

    override fun getEmptyViewRes(): IntArray {
        return intArrayOf(0, R.string.empty_subscribed_topics)
    }

    /**
     * Merges the zipped first page into the subscribed response, keeping that response's other
     * fields and swapping only its data. For example, 6 common and 10 subscribed topics give:
     * heading, 4 common topics, a more row, heading, 10 subscribed topics, which is 17 rows.
     */
    private fun buildTopicList(pair: Pair<TopicListResponse, CommonTopicResponse>): TopicListResponse {
        val list = mutableListOf<Topic>()

        // A private subscribed list hides both sections, including the common topics, so the page
        // data ends up empty.
        if (!pair.first.isPrivate) {

            // 共同的圈子
            if (pair.second.data.isNotEmpty()) {
                list.add(TextIndexTopic("你们共同的圈子", pair.second.count))
                list.addAll(pair.second.data.take(4))

                // 大于四个会显示「查看全部圈子」
                if (pair.second.count > 4) {
                    // The row depends on count rather than on the returned items, so count 5 with
                    // 4 items still adds it.
                    list.add(UserTopicMore(username!!))
                }
            }

            // 加入的圈子
            if (pair.first.data.isNotEmpty()) {
                list.add(TextIndexTopic("加入的圈子", pair.first.count))
                list.addAll(pair.first.data)
            }
        }

        val resp = pair.first
        resp.data.replace(list)
        return resp
    }

    /**
     * Keeps TopicAdapter's behaviour but routes default view types to the heading and view-more
     * holders.
     */
    internal class UserTopicAdapter(itemLayout: Int) : com.weltatix.jike.ui.adapter.TopicAdapter(itemLayout) {
        override fun createDefaultHolder(parent: ViewGroup?, viewType: Int): BaseTopicViewHolder {
            return createSpacerHolder(parent!!, viewType)
        }

        override fun createItemHolder(parent: ViewGroup?): BaseTopicViewHolder {
            return createPlaceholderHolder(parent!!)
        }

        /**
         * Any non-zero viewType arriving here gets TopicMoreViewHolder, so a new default view type
         * would be shown as a view-more row.
         */
        protected fun createSpacerHolder(parent: ViewGroup, viewType: Int): BaseTopicViewHolder {
            // viewType 0 为分组标题，其余为「查看全部」
            return if (viewType == 0) {
                TopicTitleViewHolder(ViewUtils.inflate(parent.context, R.layout.list_item_topic_title, parent), this)
            } else {
                TopicMoreViewHolder(ViewUtils.inflate(parent.context, R.layout.list_item_topic_more, parent), this)
            }
        }

        /**
         * Inflates the itemLayout given to the constructor, which createAdapter sets to
         * list_item_simple_topic.
         */
        override fun createPlaceholderHolder(parent: ViewGroup): BaseTopicViewHolder {
            return SimpleTopicViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this)
        }
    }
}
