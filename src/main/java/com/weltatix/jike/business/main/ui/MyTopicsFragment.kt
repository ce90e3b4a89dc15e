/*
 * Shows the current user's subscribed topics in a pull-to-refresh list. Each page comes from
 * TopicApi.listSubscribedTopicsByFilter, using the sort key held in SubscribedTopicSort. The
 * options menu has two actions: a sort action that opens a single-choice dialog, stores a changed
 * choice, calls loadIfVisible and tracks the click, and a search action that opens search on the
 * topic tab. The fragment is on the event bus from onViewCreated to onDestroyView, and a
 * UserUpdateEvent calls loadIfVisible. onDestroyView also releases the PrivateTopicIndicator made
 * in initView, while the adapter drops a topic whose TopicEvent carries a subscribed status raw
 * value of 0.
 */
package com.weltatix.jike.business.main.ui

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.response.topic.TopicListResponse
import com.weltatix.jike.event.TopicEvent
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.SortOptions
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.activity.RgFragHubActivity
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.adapter.TopicAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

/**
 * List of subscribed topics with sort and search menu actions.
 */
class MyTopicsFragment : RgListFragment<RefreshTarget<*>>() {

    private var viewCache: HashMap<Any, Any>? = null

    /**
     * Set in initView only when RgFragHubActivity.fromFragment returns an activity, so it can stay
     * null and is released with a safe call.
     */
    private var indicator: PrivateTopicIndicator? = null

    override fun getPageName(): String {
        return "MY_TOPICS_OLD"
    }

    override fun createRefreshLayout(): RefreshTarget<*> {
        return newPullRefreshLayout()
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        // SubscribedTopicSort.sortKeyName is read on every page request, so a sort changed through
        // the menu applies from the next load; loadKey is passed through unchanged.
        return object : LoadMoreListView<Topic, TopicListResponse>(rgActivity) {
            override fun requestPage(loadKey: Any?): io.reactivex.Observable<out TopicListResponse> {
                return TopicApi.listSubscribedTopicsByFilter(SortOptions.create(SubscribedTopicSort.sortKeyName), loadKey)
            }
        }
    }

    override fun createAdapter(): BaseListAdapter<*, *> {
        return MyTopicAdapter(R.layout.list_item_my_topic_with_push)
    }

    override fun getEmptyViewRes(): IntArray {
        return intArrayOf(0, R.string.empty_my_topics_old)
    }

    protected open fun newPullRefreshLayout(): PullRefreshLayout<Topic> {
        return PullRefreshLayout(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroyView, so UserUpdateEvent reaches onEvent only
        // while the view exists.
        EventBusHelper.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
        // The indicator registered itself on the bus when it was built; without this release it
        // would keep handling OptionsExtra events and touching the toolbar after the view is gone.
        indicator?.release()
        clearViewCache()
    }

    override fun initView(view: View) {
        super.initView(view)
        // Without this, onCreateOptionsMenu is not called and neither the sort nor the search
        // action appears.
        setHasOptionsMenu(true)
        val activity = RgFragHubActivity.fromFragment(this)
        if (activity != null) {
            indicator = PrivateTopicIndicator(activity, activity.getToolbar())
        }
    }

    override fun getSecondaryPageName(): String {
        return getString(R.string.activity_title_my_topics)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        val sortMenu = menu.add(R.string.list_sort_order)
        sortMenu.setIcon(R.drawable.ic_navbar_sort)
        sortMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        sortMenu.setOnMenuItemClickListener {
            // The current choice is preselected and compared with the picked one. For example,
            // with 0 current, picking 1 stores 1, reloads and tracks sortKeyList[1], while picking
            // 0 again only closes the dialog.
            val sortIndex = SubscribedTopicSort.sortType
            val builder = DialogManager.createBuilderForContext(rgActivity)
            builder.setSingleChoiceItems(R.array.dialog_str_sort_way, sortIndex) { _, which ->
                if (sortIndex != which) {
                    SubscribedTopicSort.setSortType(which)
                    loadIfVisible()
                    // The tracked type is looked up in sortKeyList by the dialog index, so the
                    // entries of dialog_str_sort_way must stay in the same order as sortKeyList.
                    ServiceHub.statService.trackClickArgs(PageTrack.of("my_topics_sort", currentPageName)
                            .addParam("type" to SubscribedTopicSort.sortKeyList[which]))
                }
                DialogManager.dismissAll(rgActivity)
            }
            DialogManager.showBuilder(builder)
            // Returning true marks the click as handled.
            true
        }

        val searchMenu = menu.add(R.string.menu_search)
        searchMenu.setIcon(R.drawable.ic_navbar_search)
        searchMenu.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        searchMenu.setOnMenuItemClickListener {
            Navigator.openSearch(rgActivity, SearchParam.createBuilder(SearchParam.SearchTab.TOPIC)
                    .singleType(true).showHistory(true).build())
            true
        }
        // Called after both items are added, so it covers the sort and the search item.
        rgActivity.tintMenu(menu)
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        loadIfVisible()
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    class MyTopicAdapter(layout: Int) : TopicAdapter(layout) {
        /**
         * Both item and placeholder holders go through createPlaceholderHolder, so every row is a
         * MyTopicViewHolder inflated from the layout given to the constructor.
         */
        override fun createItemHolder(group: ViewGroup): BaseTopicViewHolder {
            return createPlaceholderHolder(group)
        }

        override fun createPlaceholderHolder(parent: ViewGroup): BaseTopicViewHolder {
            return MyTopicViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this)
        }

        @Subscribe
        override fun onEvent(event: TopicEvent) {
            super.onEvent(event)
            // The base handling runs first; a topic whose subscribedStatusRawValue is 0 is then
            // removed from the list.
            if (event.topic.subscribedStatusRawValue == 0) {
                removeItem(event.topic)
            }
        }
    }
}
