/*
 * Provides a base fragment for feed lists: it builds a FeedAdapter that maps each server item
 * class to a card binder, and it wires refresh behaviour to a FeedCallback observer. Plain classes
 * get one binder each, while TopicRecommend, OriginalPost, RecommendOriginalPost, Question and
 * Bulletin get two, and an IndexProvider picks one from the item's view type. A refreshable page
 * gets a pull-to-refresh layout whose callbacks drive onReload, tracking and onRefreshFinished; a
 * non-refreshable page instead gets a state listener on the recycler view and calls onReload from
 * loadData. The fragment listens on the event bus from onViewCreated until onDestroyView, and when
 * its activity is finishing it caches the leading items under cacheKey().
 */
package com.weltatix.jike.business.feed.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.banner.ui.BannerViewHolder
import com.weltatix.jike.business.feed.repost.FeedUtils
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.bulletin.BulletinViewHolder
import com.weltatix.jike.business.feed.ui.bulletin.TipCardViewHolder
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.business.feed.ui.card.message.viewholder.MessageAnswerViewHolder
import com.weltatix.jike.business.feed.ui.card.message.viewholder.MessageQuestionViewHolder
import com.weltatix.jike.business.feed.ui.card.message.viewholder.MessageViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.AnswerViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.FeedEntrancesViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.OriginalPostViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.QuestionViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.RepostViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.ForYouRecommendViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.SquareRecommendViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.UserRecommendViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.multitype.IndexProvider
import com.weltatix.jike.core.scaffold.adapter.PageSmoothScroller
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.recommend.FeedEntrances
import com.weltatix.jike.data.server.meta.recommend.RecommendAnswer
import com.weltatix.jike.data.server.meta.recommend.RecommendOfficialMessage
import com.weltatix.jike.data.server.meta.recommend.RecommendOriginalPost
import com.weltatix.jike.data.server.meta.recommend.RecommendQuestion
import com.weltatix.jike.data.server.meta.recommend.TopicRecommend
import com.weltatix.jike.data.server.meta.recommend.UserRecommend
import com.weltatix.jike.data.server.meta.type.Bulletin
import com.weltatix.jike.data.server.meta.type.SplitBar
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.banner.Banner
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.network.ApiUrl
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.callback.StateListener
import com.weltatix.jike.view.widget.LinearLayoutManagerWithSmoothScroller
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

/**
 * The constructor's style type is passed to every OriginalPostViewHolder built for OriginalPost
 * and RecommendOriginalPost items, so subclasses can restyle plain posts without touching the
 * other registrations.
 */
abstract class BaseFeedFragment(private val originalPostStyleType: StyleType = StyleType.RECOMMEND_PAGE_ORIGINAL_POST) : RgListFragment<RefreshTarget<*>>() {
    /**
     * This stays null until setFeedCallback is called, so each observer?. call before then does
     * nothing.
     */
    private var observer: FeedCallback? = null

    /**
     * Set to true by refresh() and by a completed pull (notifyDone(true)), and reset to false only
     * in onRefreshFinished.
     */
    protected var pullRefreshing = false

    /**
     * This one switch chooses between the pull layout and the state listener in initView, and
     * decides whether loadData calls onReload itself.
     */
    protected open fun isRefreshable(): Boolean = true

    override fun isLoadOnVisible() = true

    override fun isPageTrackingEnabled(): Boolean {
        return false
    }

    override fun initView(view: View) {
        super.initView(view)

        // Refreshable pages get their refresh hooks from createPullRefreshLayout, so the listener
        // is only needed when that returns null.
        if (!isRefreshable()) {
            recyclerView.setDataListener(object : StateListener {
                // The callback runs at once, on the calling thread, rather than being stored for
                // later.
                override fun setOnStateChange(callback: () -> Unit) {
                    callback()
                }

                // A reset tells the observer about the refresh, then clears pullRefreshing 350 ms
                // later through onRefreshFinished.
                override fun onReset() {
                    observer?.onRefresh()
                    postDelayed(Runnable {
                        onRefreshFinished()
                    }, 350)
                }
            })
        }
    }

    /**
     * When the page is not refreshable this returns null, so createRefreshLayout gives the base
     * class no refresh target.
     */
    protected open fun createPullRefreshLayout(): PullRefreshLayout<*>? {
        return if (isRefreshable()) {
            object : PullRefreshLayout<ClientItem>(context) {
                override fun onRefresh() {
                    onReload()
                }

                override fun onPullFinished() {
                    onRefreshFinished()
                }

                /**
                 * Only a finished pull (done == true) marks the page as refreshing and records the
                 * pulldown event; done == false changes nothing.
                 */
                override fun notifyDone(done: Boolean) {
                    if (done) {
                        pullRefreshing = true
                        trackPullRefresh()
                    }
                }
            }
        } else {
            null
        }
    }

    override fun createRefreshLayout(): RefreshTarget<*>? {
        return createPullRefreshLayout()
    }

    /**
     * Built in two stages: the direct register calls cover classes with one layout, then
     * registerIndexedTypes adds the classes that choose between two binders.
     */
    override fun createAdapter(): BaseListAdapter<*, *> {
        val adapter = object : FeedAdapter() {
            override fun createDefaultHolder(parent: ViewGroup, insertType: Int): CompositeCardViewHolder {
                return createCompositeHolder(parent, insertType)
            }

            override fun onLoadFinished() {
                this@BaseFeedFragment.onItemsLoaded(this)
            }

            // Subclasses may supply their own holder; otherwise the adapter's default is used
            protected fun createCompositeHolder(parent: ViewGroup, insertType: Int): CompositeCardViewHolder {
                // createInsertViewHolder returns null unless a subclass overrides it, so by
                // default every insert type falls through to FeedAdapter's own holder, cast to
                // CompositeCardViewHolder.
                return createInsertViewHolder(parent, this, insertType)
                        ?: super.createDefaultHolder(parent, insertType) as CompositeCardViewHolder
            }
        }

        adapter.apply {

            register(RecommendOfficialMessage::class.java, BaseCardBinder(R.layout.list_item_message) { view, host ->
                MessageViewHolder<OfficialMessage>(view, host)
            })

            register(OfficialMessage::class.java, BaseCardBinder(R.layout.list_item_message) { view, host ->
                MessageViewHolder<OfficialMessage>(view, host)
            })

            register(Banner::class.java, BaseCardBinder(R.layout.list_item_banner) { view, host ->
                object : BannerViewHolder(view, host) {
                    // When this banner holder is recycled, its current data is reported through
                    // trackClick with the label "banner".
                    override fun onRecycle() {
                        val banner = data
                        ServiceHub.stat().trackClick(banner, "banner")
                    }
                }
            })

            register(UserRecommend::class.java, BaseCardBinder(R.layout.layout_horizontal_recommend) { view, host ->
                UserRecommendViewHolder(view, host)
            })

            register(Repost::class.java, BaseCardBinder(R.layout.list_item_repost) { view, host ->
                RepostViewHolder(view, host, StyleType.COMMON_REPOST)
            })

            register(Answer::class.java, BaseCardBinder(R.layout.list_item_message_answer) { view, host ->
                MessageAnswerViewHolder(view, host)
            })

            register(RecommendQuestion::class.java, BaseCardBinder(R.layout.list_item_question) { view, host ->
                QuestionViewHolder(view, host, StyleType.RECOMMEND_PAGE_QA)
            })

            register(RecommendAnswer::class.java, BaseCardBinder(R.layout.list_item_answer) { view, host ->
                AnswerViewHolder(view, host, StyleType.RECOMMEND_PAGE_QA)
            })

            // The SplitBar binder is an anonymous subclass so that shouldHideDivider can return
            // true for every holder and insert type, suppressing the divider around the bar
            // itself.
            register(SplitBar::class.java, object : BaseCardBinder(R.layout.list_item_feed_divider, { view, host ->
                object : DividerViewHolder(view, host) {
                    // Recycling a split bar records a refresh event carrying the bar's text under
                    // the current page name, then posts a FeedUtils event on the bus.
                    override fun onRecycle() {
                        val bar = data as SplitBar
                        ServiceHub.statService.trackRefresh(PageTrack.create(this@BaseFeedFragment.getCurrentPageName()).addParams(
                                mapOf(
                                        "separation_bar_content" to bar.text,
                                        "type" to "separation_bar")
                        ))

                        EventBusHelper.post(FeedUtils())
                    }
                }
            }) {
                override fun shouldHideDivider(vh: CompositeCardViewHolder, insertType: Int) = true
            })

            register(FeedEntrances::class.java, BaseCardBinder(R.layout.layout_feed_entrances) { view, host ->
                FeedEntrancesViewHolder(view, host)
            })
        }

        // The indexed registrations run after the plain ones, and no class is registered in both
        // groups.
        registerIndexedTypes(adapter)
        return adapter
    }

    private fun registerIndexedTypes(adapter: FeedAdapter) {
        registerTopicRecommendTypes(adapter)
        registerOriginalPostTypes(adapter)
        registerQuestionTypes(adapter)
        registerBulletinTypes(adapter)
    }

    private fun registerTopicRecommendTypes(adapter: FeedAdapter) {
        // Picks the binder by the item's view type, in registration order
        val insertIndexProvider = IndexProvider<ClientItem> { _, neo ->
            val type = neo as? TypeNeo
            // A neo that is null or not a TypeNeo reaches else and gets 0, the same as "TOPIC", so
            // it is shown with ForYouRecommendViewHolder; only "SQUARE" maps to 1, which selects
            // SquareRecommendViewHolder, the second binder registered below.
            when (type?.viewType()) {
                "SQUARE" -> 1
                "TOPIC" -> 0
                else -> 0
            }
        }
        // The two calls must stay in this order: the first becomes index 0 and the second index 1,
        // matching the values returned by insertIndexProvider.
        adapter.registerWithIndex(TopicRecommend::class.java,
                BaseCardBinder(R.layout.layout_horizontal_recommend) { view, host ->
                    ForYouRecommendViewHolder(view, host)
                },
                insertIndexProvider)
        adapter.registerWithIndex(TopicRecommend::class.java,
                BaseCardBinder(R.layout.layout_horizontal_recommend) { view, host ->
                    SquareRecommendViewHolder(view, host)
                },
                insertIndexProvider)
    }

    private fun registerOriginalPostTypes(adapter: FeedAdapter) {
        // "MESSAGE_VIEW" returns 1 and selects the list_item_message binder; "POST_VIEW", a
        // missing view type and any other value all return 0 and select the original-post layout.
        val insertIndexProvider = IndexProvider<ClientItem> { _, neo ->
            val type = neo as? TypeNeo
            when (type?.viewType()) {
                "POST_VIEW" -> 0
                "MESSAGE_VIEW" -> 1
                else -> 0
            }
        }
        adapter.registerWithIndex(OriginalPost::class.java,
                BaseCardBinder(R.layout.list_item_original_post) { view, host ->
                    OriginalPostViewHolder(view, host, originalPostStyleType)
                },
                insertIndexProvider)
        adapter.registerWithIndex(OriginalPost::class.java,
                BaseCardBinder(R.layout.list_item_message) { view, host ->
                    MessageViewHolder<OriginalPost>(view, host)
                },
                insertIndexProvider)
        // RecommendOriginalPost shares the same provider and the same two-binder order as
        // OriginalPost, so it chooses its layout by the same rule.
        adapter.registerWithIndex(RecommendOriginalPost::class.java,
                BaseCardBinder(R.layout.list_item_original_post) { view, host ->
                    OriginalPostViewHolder(view, host, originalPostStyleType)
                },
                insertIndexProvider)
        adapter.registerWithIndex(RecommendOriginalPost::class.java,
                BaseCardBinder(R.layout.list_item_message) { view, host ->
                    MessageViewHolder<OriginalPost>(view, host)
                },
                insertIndexProvider)
    }

    private fun registerQuestionTypes(adapter: FeedAdapter) {
        // Like the post provider, anything other than "MESSAGE_VIEW" falls back to index 0, the
        // QuestionViewHolder layout styled with COMMON_QA.
        val insertIndexProvider = IndexProvider<ClientItem> { _, neo ->
            val type = neo as? TypeNeo
            when (type?.viewType()) {
                "POST_VIEW" -> 0
                "MESSAGE_VIEW" -> 1
                else -> 0
            }
        }
        adapter.registerWithIndex(Question::class.java,
                BaseCardBinder(R.layout.list_item_question) { view, host ->
                    QuestionViewHolder(view, host, StyleType.COMMON_QA)
                },
                insertIndexProvider)
        adapter.registerWithIndex(Question::class.java,
                BaseCardBinder(R.layout.list_item_message_question) { view, host ->
                    MessageQuestionViewHolder(view, host)
                },
                insertIndexProvider)
    }

    private fun registerBulletinTypes(adapter: FeedAdapter) {
        // "TIP_CARD" returns 1 and selects TipCardViewHolder; "BULLETIN" and every other or
        // missing type return 0 and select BulletinViewHolder.
        val insertIndexProvider = IndexProvider<ClientItem> { _, neo ->
            val type = neo as? TypeNeo
            when (type?.viewType()) {
                "BULLETIN" -> 0
                "TIP_CARD" -> 1
                else -> 0
            }
        }
        adapter.registerWithIndex(Bulletin::class.java,
                BaseCardBinder(R.layout.layout_bulletin) { view, host ->
                    BulletinViewHolder(view, host)
                },
                insertIndexProvider)
        adapter.registerWithIndex(Bulletin::class.java,
                BaseCardBinder(R.layout.layout_tip_card) { view, host ->
                    TipCardViewHolder(view, host)
                },
                insertIndexProvider)
    }

    /**
     * Subclasses override this to supply a holder for a given insert type; returning null leaves
     * the choice to the adapter's default holder.
     */
    protected open fun createInsertViewHolder(parent: ViewGroup,
                                              host: ItemList<*>,
                                              insType: Int): CompositeCardViewHolder? {
        return null
    }

    /**
     * Called from the pull layout's onRefresh, from loadData on non-refreshable pages, and from
     * loadContent when load-more is enabled; the base version does nothing.
     */
    open fun onReload() {}

    /**
     * Called by the adapter's onLoadFinished with the adapter itself, so subclasses can inspect or
     * change the loaded items.
     */
    protected open fun onItemsLoaded(adapter: FeedAdapter) {}

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // A user update reloads the list only if the page is visible at that moment.
        loadIfVisible()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Registration here is paired with unregister in onDestroyView, so @Subscribe handlers are
        // only delivered while the view exists.
        EventBusHelper.register(this)
    }

    override fun onPause() {
        super.onPause()
        val activity = this.activity()
        // Keep the first items cached when the page is being closed
        if (activity.isFinishing) {
            adapter?.apply {
                // The cached slice holds min(dataCount(), ApiUrl.getApiVersion()) items from index
                // 0; for example, with 5 items and a limit of 20 all 5 are kept, and with 30 items
                // only indices 0 to 19 are kept.
                ServiceHub.cacheService.putList(cacheKey(),
                        items.subList(0, Math.min(dataCount(), ApiUrl.getApiVersion())))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    override fun refresh() {
        // The flag is set before super.refresh() starts, so anything that runs during that call
        // already sees the page as refreshing.
        pullRefreshing = true
        super.refresh()
    }

    override fun loadData() {
        // A non-refreshable page has no pull layout to trigger onReload, so it runs here before
        // the base load begins.
        if (!isRefreshable()) {
            onReload()
        }
        super.loadData()
    }

    fun trackPullRefresh() {
        // Uses the same PageTrack refresh event as the split bar, with type "pulldown", so the two
        // sources can be told apart by that parameter.
        ServiceHub.statService.trackRefresh(PageTrack.create(currentPageName).addParams(mapOf("type" to "pulldown")))
    }

    protected fun notifyObserver(msg: String) {
        // Forwards the message to the FeedCallback, if one is set; with no observer it is dropped.
        observer?.onPageChanged(msg)
    }

    open fun onRefreshFinished() {
        // Open so subclasses can add their own work, but an override should still clear
        // pullRefreshing by calling super.
        pullRefreshing = false
    }

    override fun shouldAdjustPadding(): Boolean {
        return false
    }

    protected fun createLayoutManager(): RecyclerView.LayoutManager {
        // The negative offset is the list divider height, handed to the smooth scroller as a pixel
        // adjustment.
        return LinearLayoutManagerWithSmoothScroller(context, -ResUtil.getDimensionPixelSize(R.dimen.list_msg_divider_height))
    }

    fun setFeedCallback(observer: FeedCallback) {
        this.observer = observer
    }

    override fun loadContent() {
        // onReload runs only while loading more is enabled, and before the base class starts its
        // own load.
        if (isLoadMoreEnabled) {
            onReload()
        }
        super.loadContent()
    }

    override fun scrollToTop(callback: PageSmoothScroller.ScrollCallback?) {
        // This does nothing unless the fragment is added; otherwise it attaches the scroll
        // callback to the recycler view and reloads if visible.
        if (isFragmentAdded) {
            recyclerView?.addSwitchCallback(callback)
            loadIfVisible()
        }
    }

    /**
     * Subclasses return the key under which onPause stores their leading items in cacheService.
     */
    protected open fun cacheKey(): String = ""
}
