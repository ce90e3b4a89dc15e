/*
 * Shows the topic discover feed as a vertical list of headline cards and reports over the event
 * bus how far the user has scrolled. createAdapter maps section headers, banners and headline
 * cards to their layouts and adds a fixed footer. createRecyclerView builds a refresh-only list
 * with a center snap helper and a scroll listener. sendScrollProgress turns the last visible
 * position into a fraction, posts it as ScrollConfig and remembers the position in lastPosition.
 * onReload and refresh set paused until onRefreshFinished, and while paused the drawer-closed
 * event is ignored. Otherwise that event snaps the item at lastPosition into place and vibrates.
 */
package com.weltatix.jike.business.main.topicdiscover

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.banner.ui.BannerCardViewHolder
import com.weltatix.jike.business.feed.ui.BaseFeedFragment
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.business.main.topicdiscover.config.ScrollConfig
import com.weltatix.jike.business.main.topicdiscover.config.TopicDiscoverDrawerClosedEvent
import com.weltatix.jike.business.main.topicdiscover.headline.TopicHeadlineSectionHeaderViewHolder
import com.weltatix.jike.business.main.topicdiscover.headline.TopicHeadlineCardFactory
import com.weltatix.jike.business.main.topicdiscover.headline.TopicHeadlineCardHolder
import com.weltatix.jike.business.scroll.PageViewDepthTracker
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.util.VibrateUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.news.TopicHeadlineCard
import com.weltatix.jike.data.server.meta.section.SectionHeader
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.banner.Banner
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.event.flag.BooleanHolder
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.feed.RxFeed
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.snap.CenterSnapHelper
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

class TopicDiscoverFeedFragment : BaseFeedFragment() {

    /**
     * A single helper instance is both attached to the list and asked for snap distances, so these
     * must stay the same object.
     */
    private val scrollHelper = CenterSnapHelper()
    /**
     * Starts at 0. Since sendScrollProgress ignores position 0, the first positive position always
     * differs and is posted.
     */
    private var lastPosition = 0
    /**
     * True from onReload or refresh until onRefreshFinished.
     */
    private var paused = false

    override fun initView(view: View) {
        // The base setup runs first. The line after it casts mContainer to NightBackgroundView,
        // which throws ClassCastException if the container is of another type.
        super.initView(view)

        (mContainer as NightBackgroundView).setBackgroundColorRes(R.color.jike_background_white)
    }

    override fun createAdapter(): BaseListAdapter<out CompositeCardViewHolder, ClientItem> {
        // An anonymous FeedAdapter turns off sections and the indexed list and gives the header a
        // 30dp margin. activity!! throws if the fragment has no activity when the margin is read.
        val adapter: FeedAdapter = object : FeedAdapter() {
            override fun getHeaderMargin(): Int {
                return activity!!.dip(30)
            }

            override fun isSectionEnabled(): Boolean {
                return false
            }

            override fun useIndexedList(): Boolean {
                return false
            }
        }
        // Each data class is tied to a factory that holds a layout and a holder constructor, so
        // items of these three classes get these layouts.
        adapter.register(SectionHeader::class.java, TopicHeadlineCardFactory(R.layout.list_item_topic_headline_section, ::TopicHeadlineSectionHeaderViewHolder))
        adapter.register(Banner::class.java, TopicHeadlineCardFactory(R.layout.list_item_topic_news_banner, ::BannerCardViewHolder))
        adapter.register(TopicHeadlineCard::class.java, TopicHeadlineCardFactory(R.layout.list_item_topic_headline_card, ::TopicHeadlineCardHolder))
        addEmptyHint(adapter)

        // Inserts, removals and moves post nothing from here, since only these two callbacks are
        // overridden; progress then updates only through scrolling.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                // Forced, so a change in place still posts new progress even when the position
                // stays the same.
                sendScrollProgress(true)
            }

            override fun onChanged() {
                // When the list is emptied, full progress (1f) is posted, as there is nothing left
                // to scroll through.
                if (adapter.items.isEmpty()) {
                    EventBusHelper.post(ScrollConfig(1f))
                }
            }
        })
        return adapter
    }

    private fun addEmptyHint(adapter: FeedAdapter) {
        // The hint is a plain TextView, 44dp tall with 50dp margins above and below and its text
        // centered.
        val textView = TextView(context)
        val lp = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity!!.dip(44))
        lp.topMargin = activity!!.dip(50)
        lp.bottomMargin = activity!!.dip(50)
        textView.layoutParams = lp
        textView.gravity = Gravity.CENTER
        textView.text = "没看够？点刷新继续"
        textView.setTextColor(rgActivity.color(R.color.jike_text_light_gray))
        // One shared TextView backs every placeholder holder, so the factory must not give out two
        // holders at once.
        adapter.setFooter { CompositeCardViewHolder(textView, adapter) }
    }

    public override fun onReload() {
        // Unlike refresh, this also posts BooleanHolder(false) and a ScrollConfig of 0 with its
        // second flag set, and only then pauses.
        super.onReload()
        // 刷新的过程中禁止滑动
        EventBusHelper.post(BooleanHolder(false))
        EventBusHelper.post(ScrollConfig(0f, true))
        paused = true
    }

    public override fun refresh() {
        // Only sets paused; nothing is posted to the bus here.
        super.refresh()
        // 刷新的过程中禁止滑动
        paused = true
    }

    override fun onRefreshFinished() {
        super.onRefreshFinished()
        // Lets the next drawer-closed event snap and vibrate again.
        paused = false
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        val recyclerView = object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(rgActivity) {

            // Each page comes from RxFeed.listNewsCard for the given last item. A non-empty
            // toastMessage is passed to notifyObserver, and the response itself continues
            // unchanged.
            override fun requestPage(lastItem: Any?): Observable<out TypeNeoListResponse> {
                return RxFeed.listNewsCard(lastItem)
                        .doOnNext { response ->
                            response.toastMessage
                                    ?.takeIf { it.isNotEmpty() }
                                    ?.let { notifyObserver(it) }
                        }
            }

            // Load-more is turned off, so new content only arrives through a refresh.
            override val isLoadMoreEnabled: Boolean get() {
                return false
            }

            override val isAnimationEnabled: Boolean get() {
                return false
            }
        }
        // Drawing is not clipped to the padding, so items can scroll under the 15dp top padding
        // set below.
        recyclerView.clipToPadding = false
        recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.context.dip(15f), recyclerView.paddingRight, recyclerView.paddingBottom)
        // The tracker is created with the list, and no reference to it is kept here.
        PageViewDepthTracker(recyclerView)
        // The snap helper is attached here and reused in onEvent to measure the distance to the
        // snapped position.
        scrollHelper.attachToRecyclerView(recyclerView)
        // Every scroll step calls sendScrollProgress unforced, so a post happens only when the
        // last visible position changes.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                sendScrollProgress()
            }
        })
        return recyclerView
    }

    private fun sendScrollProgress(force: Boolean = false) {
        // findLastVisibleItemPosition returns -1 when nothing is visible. takeIf drops that and
        // position 0, so in those cases nothing is posted and lastPosition keeps its value.
        recyclerView.linearLayoutManager
                .findLastVisibleItemPosition()
                .takeIf { it > 0 }
                ?.also {
                    if (lastPosition != it || force) {
                        // Progress is the position divided by the data count, e.g. position 3 of
                        // 12 items sends 0.25. It is posted only when the position changes, unless
                        // forced.
                        EventBusHelper.post(ScrollConfig(it / adapter.dataCount().toFloat()))
                        lastPosition = it
                    }
                }
    }

    @Subscribe
    fun onEvent(event: TopicDiscoverDrawerClosedEvent) {
        // While a reload or refresh is running, or layout is suspended, the list is not snapped
        // and there is no vibration, because the items may be changing under it.
        if (paused || recyclerView.isLayoutSuspended) {
            return
        }

        // If lastPosition is not laid out, findViewByPosition returns null and the snap is
        // skipped, but the vibration below still happens.
        recyclerView.linearLayoutManager
                .findViewByPosition(lastPosition)
                ?.let { view ->
                    scrollHelper
                            .calculateDistanceToFinalSnap(recyclerView.linearLayoutManager, view)
                            ?.also {
                                // Only the vertical part of the snap distance is used, since this
                                // list scrolls vertically.
                                recyclerView.smoothScrollBy(0, it[1])
                            }
                }

        VibrateUtil.vibrateFeedback(recyclerView)
    }

    override fun getPageName(): String = "TAB_TOPIC_DISCOVERY"
}
