/*
 * Shows a topic's stories in a two-column grid that loads more pages from the server, with a
 * footer card showing the signed-in user's avatar and a tap area that asks for login. newInstance
 * stores the topic id and tab as arguments, and handleIntent reads them back into topicId and tab.
 * topicId then keys the page-depth tracking and every page request made by the inner
 * StoryListView. The fragment joins the event bus in onCreateView and leaves it in onDestroyView,
 * so the footer avatar reloads on a UserUpdateEvent only while a view exists.
 */
package com.weltatix.jike.business.main.ui.topicdetail.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.clicks
import io.belvinor.jellow.R.id as ViewIds
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.main.ui.topicdetail.fragment.story.TopicStoryViewHolder
import com.weltatix.jike.business.scroll.PageViewDepthTracker
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.scaffold.adapter.BaseAdapter
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.story.Story
import com.weltatix.jike.data.server.meta.topic.TopicTab
import com.weltatix.jike.data.server.response.story.StoryListResponse
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.model.api.StoryApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.adapter.BaseViewHolderAdapter
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.ui.image.AvatarOption
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.GradualRelativeLayout
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.android.sdk.attr.withArguments
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

class TopicStoryWallFragment : BaseTopicDetailFragment() {
    companion object {
        fun newInstance(topicId: String, tab: TopicTab): TopicStoryWallFragment {
            // The keys "id" and "tabName" must match the ones handleIntent reads back, and the tab
            // is stored as a Parcelable.
            return TopicStoryWallFragment().withArguments("id" to topicId, "tabName" to tab)
        }
    }

    /**
     * Stays null until handleIntent runs, and while it is null requestPage returns an empty
     * stream, so no stories load.
     */
    private var topicId: String? = null
    private var tab: TopicTab? = null

    /**
     * Holds the footer's avatar view so refreshAvatar can reload it later, and it is null before
     * addFooter runs.
     */
    private var ivAvatar: ImageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registering here pairs with the unregister in onDestroyView, so the subscription lasts
        // exactly as long as the view.
        EventBusHelper.register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        withArguments({
            it as Bundle
            topicId = it.getString("id")
            tab = it.getParcelable("tabName")
        })
    }

    override fun createRefreshLayout(): RefreshTarget<*>? {
        return null
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        // StoryListView is an inner class that reads topicId on each page request, so handleIntent
        // must have set it first.
        val recyclerView = StoryListView(rgActivity)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, position: Int, parent: RecyclerView) {
                // Each cell gets 10dp above and 5dp on either side. With the 5dp horizontal list
                // padding set below, the outer edges get 5 + 5 = 10dp and the gap between columns
                // gets 5 + 5 = 10dp.
                outRect.top = recyclerView.context.dip(10)
                outRect.left = recyclerView.context.dip(5)
                outRect.right = recyclerView.context.dip(5)
                outRect.bottom = (parent.adapter as? BaseAdapter<*, *>)?.takeIf {
                    it.getItemViewType(position) == -4
                }?.pageSize ?: 0
            }
        })
        recyclerView.setBackgroundResource(R.color.jike_background_white)
        recyclerView.setPadding(recyclerView.context.dip(5), recyclerView.paddingTop, recyclerView.context.dip(5), recyclerView.paddingBottom)
        // This passes whatever topicId holds when the recycler view is created.
        PageViewDepthTracker.trackRecyclerView(recyclerView, topicId)
        return recyclerView
    }

    override fun createAdapter(): BaseListAdapter<out ExposureViewHolder<*>, *> {
        @Suppress("UNCHECKED_CAST")
        val adapter = TopicStoryAdapter(TopicStoryViewHolder::class.java) as BaseListAdapter<TopicStoryViewHolder, Story>
        // The footer is attached before the adapter is handed back to the base fragment.
        addFooter(adapter)
        return adapter
    }

    private fun addFooter(adapter: BaseListAdapter<TopicStoryViewHolder, Story>) {
        // The footer view is inflated only once here, and the factory given to setFooter wraps
        // this same view.
        val footerView = ViewUtils.inflate(rgActivity, R.layout.footer_topic_story_feed)
                .apply {
                    ViewDecorator.newStroke(R.color.jike_divider_gray).bind(this)
                    ivAvatar = findViewById<BadgeImageView>(ViewIds.iv_avatar)
                    // This loads the avatar right away, so the footer shows the current user
                    // before any UserUpdateEvent arrives.
                    refreshAvatar()
                    ViewDecorator.newCornerFill(R.color.jike_yellow)
                            .setRadius(100f)
                            .bind(this.findViewById<TextView>(ViewIds.tv_add_story))
                    this.findViewById<GradualRelativeLayout>(ViewIds.lay_click)
                            .clicks()
                            .subscribe {
                                // A tap on the footer only triggers the login requirement.
                                Navigator.requireLogin(rgActivity)
                            }
                }
        adapter.setFooter { TopicStoryViewHolder(footerView, adapter) }
    }

    private fun refreshAvatar() {
        ivAvatar?.run {
            // With showVerify off, the avatar is drawn without the verify mark.
            AvatarLoader.loadAvatar(UserManager.getInstance().user, this, AvatarOption.newOpt()
                    .apply {
                        showVerify = false
                    })
        }
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        refreshAvatar()
    }

    override fun getPageName(): String = "TOPIC_DETAIL_TAB_STORY_WALL"

    class TopicStoryAdapter(clazz: Class<*>) : BaseViewHolderAdapter<TopicStoryViewHolder, Story>(clazz) {

        /**
         * Every item row uses the grid story layout, with the adapter itself passed to the holder.
         */
        override fun createItemHolder(group: ViewGroup): TopicStoryViewHolder {
            return createPlaceholderHolder(group)
        }

        private fun createPlaceholderHolder(parent: ViewGroup): TopicStoryViewHolder {
            return TopicStoryViewHolder(ViewUtils.inflate(R.layout.list_item_topic_story_grid, parent), this)
        }
    }

    inner class StoryListView(context: Context) : LoadMoreListView<Story, StoryListResponse>(context) {
        /**
         * The paging parameter goes to StoryApi.listTopicStories unchanged. Each story in the
         * returned page is then tagged with the topic id so later reads carry it.
         */
        override fun requestPage(param: Any?): Observable<out StoryListResponse> {
            return topicId?.let {
                StoryApi.listTopicStories(it, param)
                        .doOnNext { response ->
                            response.data.forEach { story ->
                                story.putReadExtraParams("topicId" to it)
                            }
                        }
            } ?: Observable.empty<StoryListResponse>()
        }

        override fun createLayoutManager(): RecyclerView.LayoutManager {
            return createGridLayoutManager(2)
                    .apply {
                        // The original lookup is captured before it is replaced, so every view
                        // type other than -4 keeps the span size that createGridLayoutManager set
                        // up.
                        val defaultLookup = this.spanSizeLookup
                        this.spanSizeLookup = object :GridLayoutManager.SpanSizeLookup(){
                            override fun getSpanSize(position: Int): Int {
                                // items of view type -4 take a single span
                                when(adapter.getItemViewType(position)){
                                    -4 -> return 1
                                    else-> return defaultLookup.getSpanSize(position)
                                }
                            }

                        }
                    }
        }
    }
}
