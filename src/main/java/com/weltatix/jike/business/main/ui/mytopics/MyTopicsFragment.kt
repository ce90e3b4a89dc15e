/*
 * Builds the My Topics list screen. A paging list view and a topic adapter are created here, and
 * both are handed to a TopicSortPresenter, which loads pages and reacts to topic changes. One
 * TopicSortOrder instance is shared by the presenter and the subscribed-section header, so a sort
 * chosen in that header is visible to the presenter. Ordinary rows use MyTopicViewHolder, and
 * insert types 0 to 3 get their own header or entry holders. The fragment listens on the event bus
 * only between onViewCreated and onDestroyView: it reloads on user updates and forwards
 * TopicHolder events to the presenter.
 */
package com.weltatix.jike.business.main.ui.mytopics

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.chat.message.TopicHolder
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.customtopic.CustomTopic
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.response.topic.TopicListResponse
import com.weltatix.jike.event.TopicEvent
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.adapter.TopicAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

open class MyTopicsFragment : RgListFragment<RefreshTarget<*>>() {

    /**
     * Shared rather than copied: the presenter and every SubscribedTitleViewHolder built below
     * hold this same object.
     */
    private val sortOrder: TopicSortOrder = TopicSortOrder()

    private var presenter: TopicSortPresenter = TopicSortPresenter(sortOrder)

    override fun createRefreshLayout(): RefreshTarget<*> = newPullRefreshLayout()

    protected fun sortPresenter(): TopicSortPresenter = presenter

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        // Each page request is delegated to the presenter along with the list's load-more key, and
        // item animations are turned off for this list.
        return object : LoadMoreListView<Topic, TopicListResponse>(rgActivity) {
            override val isAnimationEnabled: Boolean get() = false

            override fun requestPage(loadMoreKey: Any?): Observable<out TopicListResponse> {
                return presenter.loadTopics(loadMoreKey)
            }
        }.also {
            // Hands the list view to the presenter as its dataView.
            presenter.dataView = it
        }
    }

    override fun createAdapter(): BaseListAdapter<*, *> {
        return object : TopicAdapter(R.layout.list_item_my_topic) {
            /**
             * Ordinary topic rows go through createPlaceholderHolder, which inflates itemLayout
             * into a MyTopicViewHolder.
             */
            override fun createItemHolder(parent: ViewGroup): BaseTopicViewHolder = createPlaceholderHolder(parent)

            /**
             * Every other view type falls through to createSpacerHolder.
             */
            override fun createDefaultHolder(parent: ViewGroup, type: Int): BaseTopicViewHolder {
                return createSpacerHolder(parent, type)
            }

            override fun createPlaceholderHolder(parent: ViewGroup): BaseTopicViewHolder {
                val view = ViewUtils.inflate(parent.context, itemLayout, parent)
                return MyTopicViewHolder(view, this)
            }

            @Subscribe
            override fun onEvent(event: TopicEvent) {
                // The presenter learns of the subscription change before the adapter's own
                // handling in super runs.
                presenter.onSubscriptionChanged(event.topic)
                super.onEvent(event)
            }

            protected fun createSpacerHolder(parent: ViewGroup, type: Int): BaseTopicViewHolder {
                // Maps insert types to holders: 0 is ToppingTitleViewHolder, 1 is
                // TopicDividerViewHolder, 2 is CreatedTopicsEntryViewHolder, and 3 is
                // SubscribedTitleViewHolder, which also receives the shared sortOrder. Any other
                // type throws.
                return when (type) {
                    0 -> {
                        val view = ViewUtils.inflate(parent.context, R.layout.layout_my_topics_title_topping, parent)
                        ToppingTitleViewHolder(view, this)
                    }
                    1 -> {
                        val view = ViewUtils.inflate(parent.context, R.layout.layout_my_topics_title_custom, parent)
                        TopicDividerViewHolder(view, this)
                    }
                    2 -> {
                        val view = ViewUtils.inflate(parent.context, R.layout.layout_my_topics_custom_view_all, parent)
                        CreatedTopicsEntryViewHolder(view, this)
                    }
                    3 -> {
                        val view = ViewUtils.inflate(parent.context, R.layout.layout_my_topics_title_subscribed, parent)
                        SubscribedTitleViewHolder(view, this, sortOrder)
                    }
                    else -> throw IllegalArgumentException("unknown insert type $type")
                }
            }

            /**
             * Starts from the base id. For real topics (non-null and not an InsertTypeProvider) it
             * mixes in inShortcuts and pin, while insert rows keep the base id. Example: base 5,
             * in shortcuts and unpinned gives 31*5+1 = 156, then 31*156+0 = 4836. Out of shortcuts
             * and unpinned gives 31*5+0 = 155, then 4805, so flipping a flag changes the id.
             */
            override fun getStableId(position: Int): Int {
                var stableId = super.getStableId(position)
                getItem(position)?.let {
                    if (it is InsertTypeProvider) {
                        return@let null
                    }
                    return@let it
                }?.let {
                    stableId = 31 * stableId + if (it.inShortcuts) 1 else 0
                    // A topic that is not a CustomTopic counts as unpinned.
                    stableId = 31 * stableId + if ((it as? CustomTopic)?.pin == true) 1 else 0
                    return@let
                }
                return stableId
            }
        }.also {
            presenter.adapter = it
        }
    }

    override fun getEmptyViewRes(): IntArray {
        // The drawable comes first, then the message string.
        return intArrayOf(R.drawable.placeholder_no_follower, R.string.empty_my_topics)
    }

    protected open fun newPullRefreshLayout(): PullRefreshLayout<*> {
        return PullRefreshLayout<Topic>(context)
    }

    override fun getPageName(): String = "MY_TOPICS"

    override fun isPageTrackingEnabled(): Boolean = false

    override fun isLoadOnVisible(): Boolean = true

    override fun shouldAdjustPadding(): Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView, so bus events reach the fragment only
        // while its view exists.
        EventBusHelper.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    @Suppress("UNUSED_PARAMETER")
    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // Any user update asks for a reload, but only through loadIfVisible.
        loadIfVisible()
    }

    @Subscribe
    fun onEvent(event: TopicHolder) {
        // A topic change carried by a TopicHolder goes to the presenter only; the adapter is not
        // touched here.
        presenter.onTopicChanged(event.topic)
    }

}
