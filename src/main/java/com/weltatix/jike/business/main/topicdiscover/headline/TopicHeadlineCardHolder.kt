/*
 * Shows a topic headline card that holds a nested horizontal list of news items: hero pictures and
 * posts. bindViews builds that list, its adapter and the over-scroll wiring, and onBind then fills
 * the card's images, titles and nested data from the bound TopicHeadlineCard. The nested list
 * starts hidden, and the exposure callbacks decide when it fades in, partly through a canShowRv
 * flag that one card sets on its neighbour. A card tap, or an over-scroll past the list's end,
 * opens the card URL and tracks a click. The more button opens a menu that either sends feedback
 * and removes the row, or opens a link.
 */
package com.weltatix.jike.business.main.topicdiscover.headline

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.bumptech.glide.Priority
import io.belvinor.jellow.R
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.business.main.topicdiscover.TopicDiscoverLayout
import com.weltatix.jike.business.main.ui.overscroll.OverScrollBinder
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.business.main.ui.widget.OverScrollView
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.night.NightBackgroundView
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.news.ExtraMenu
import com.weltatix.jike.data.server.meta.news.NewsHeroPicture
import com.weltatix.jike.data.server.meta.news.NewsPost
import com.weltatix.jike.data.server.meta.news.TopicHeadlineCard
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.model.api.FeedApi
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.DragDirectionDetector
import com.weltatix.jike.view.widget.HorizontalOverScrollLayout
import com.weltatix.jike.view.widget.ViewAnimUtils
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import com.weltatix.jike.view.widget.multistep.StepItem
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.DimImageView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setVisibleOrGone

@Suppress("LeakingThis")
class TopicHeadlineCardHolder(view: View, host: ItemList<*>) : FeedCardViewHolder<TopicHeadlineCard>(view, host) {

    /**
     * Calls setupHeroRecycler before anything reads hrcRecyclerView or adapter, since both are
     * lateinit and would throw if accessed earlier.
     */
    override fun bindViews() {
        super.bindViews()

        TopicDiscoverLayout.adjustHeaderHeight(itemView)
        setupHeroRecycler()

        RxView.clicks(itemView).map(AnyToUnit).subscribe { performAction("view_topic") }

        val bMore = itemView.findViewById<ImageView>(R.id.ivMore)
        RxView.clicks(bMore)
                .map(AnyToUnit)
                .subscribe(MoreMenuClickListener(this))
    }

    /**
     * Builds the nested list in code and adds it to layRvContainer; onBind, notifyExposure and
     * stopExposure all depend on it existing.
     */
    private fun setupHeroRecycler() {
        hrcRecyclerView = object : LoadMoreRecyclerView<ClientItem>(itemView.context) {
            private val dragDetector = DragDirectionDetector()

            override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
                // On every intercepted event, the parent is told whether to keep out of the
                // gesture based on the drag detector's answer, so horizontal drags can stay with
                // the nested list.
                itemView.parent?.requestDisallowInterceptTouchEvent(dragDetector.isHorizontalDrag(event))
                return super.onInterceptTouchEvent(event)
            }
        }
                .apply {
                    linearLayoutManager.apply {
                        orientation = RecyclerView.HORIZONTAL
                    }
                    // With clipToPadding off, the 15dp side padding insets the first and last
                    // cards while items still scroll through the padded area.
                    clipToPadding = false
                    setPadding(context.dip(15), paddingTop, context.dip(15), paddingBottom)
                    isFocusableInTouchMode = false
                    requestFocus()
                    addOnScrollListener(object : RecyclerView.OnScrollListener() {

                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            // Tracks the scroll only once per bound item. The offset must pass the
                            // touch slop and data.tracked must be false; for example, with a slop
                            // of 24 px an offset of 10 is ignored and 30 tracks and sets the flag.
                            val off = recyclerView.computeHorizontalScrollOffset()
                            val touchSlop = ViewConfiguration.get(recyclerView.context).scaledTouchSlop
                            if (off > touchSlop && !data.tracked) {
                                data.tracked = true
                                ServiceHub.statService.trackScroll(data, "horizontal_news_card_scroll")
                            }
                        }
                    })
                }
        // Nested items are matched by class: each of the two news types gets its own layout and
        // view holder constructor.
        adapter = TopicHeadlineAdapter().apply {
            register(NewsHeroPicture::class.java, TopicHeadlineCardFactory(io.belvinor.jellow.R.layout.list_item_topic_headline_hero_card, ::TopicHeadlineViewHolder))
            register(NewsPost::class.java, TopicHeadlineCardFactory(io.belvinor.jellow.R.layout.list_item_topic_headline_post_card, ::TopicHeadlinePostViewHolder))
        }
        hrcRecyclerView.adapter = adapter

        // Hidden until notifyExposure fades it in.
        hrcRecyclerView.visibility = View.GONE
        itemView.findViewById<HorizontalOverScrollLayout>(R.id.layRvContainer)
                .addView(hrcRecyclerView)

        // The binder receives the container, the over-scroll view, a check for whether the list
        // can scroll at all, and the view-more action.
        OverScrollBinder(
                itemView.findViewById<HorizontalOverScrollLayout>(R.id.layRvContainer),
                itemView.findViewById<OverScrollView>(R.id.overScrollView),
                {
                    // True if the list can move in either direction, meaning its content is wider
                    // than the view.
                    hrcRecyclerView.canScrollHorizontally(1) || hrcRecyclerView.canScrollHorizontally(-1)
                },
                { performAction("horizontal_news_card_view_more") }
        )
    }

    override fun onBind(card: TopicHeadlineCard?, item: TopicHeadlineCard, index: Int) {
        super.onBind(card, item, index)

        (itemView as NightBackgroundView).addNightAction(NightAwareAction {
            itemView.apply {
                // Both images come from the same URL with different corner transforms, and both
                // are skipped when there is no background picture.
                item.backgroundPicture?.let {
                    RgGlideRequests.with(this)
                            .load(it.picUrl)
                            .placeholder(io.belvinor.jellow.R.color.image_placeholder)
                            .priority(Priority.IMMEDIATE)
                            .transform(RoundedCornerTransformation(44))
                            .into(findViewById<DimImageView>(R.id.ivTopicBackgroundPic))

                    RgGlideRequests.with(this)
                            .load(it.picUrl)
                            .transform(RoundedCornerTransform(context, context.dip(10).toFloat()))
                            .into(findViewById<ImageView>(R.id.ivTopicPic))
                }

                findViewById<TextView>(R.id.tvTopicTitle).text = item.title
                findViewById<TextView>(R.id.tvTopicSubtitle).text = item.subtitle

                // Each news item is changed in place to carry the page names and this card's id
                // and type before the nested data is replaced.
                adapter.replaceData(item.news.map {
                    it.apply {
                        setPageName(item.sourcePageName(), item.currentPageName())
                        refId = item.id()
                        refType = item.type()
                    }
                })
            }
        })
        // Resets the nested scroll so a reused holder starts at the first item.
        hrcRecyclerView.scrollToPosition(0)
    }

    /**
     * Shared by the card tap and the over-scroll view-more; trackTag tells the two apart in stats.
     */
    private fun performAction(trackTag: String) {
        Navigator.openUrlAsync(itemView.context, data.url)
        ServiceHub.statService.trackClick(data, trackTag)
    }

    /**
     * t is an exposure code: 0 calls handleVisibility, 1 with e == true fades in a hidden list, 2
     * passes a Boolean e to isVisibleToUser, and 3 flags a neighbour card.
     */
    override fun notifyExposure(t: Int, e: Any?) {
        super.notifyExposure(t, e)
        when (t) {
            0 -> hrcRecyclerView.handleVisibility(true, true)
            1 -> {
                if (e == true) {
                    if (hrcRecyclerView.visibility == View.GONE) {
                        ViewAnimUtils.fadeIn(hrcRecyclerView, 200)
                    }
                }
            }
            2 -> {
                if (e is Boolean) {
                    hrcRecyclerView.isVisibleToUser = e
                }
            }
            3 -> {
                // 标记下一张（没有时为上一张）卡片可以展示嵌套列表
                val currentItem = adapterRaw.items.getOrElse(position + 1) {
                    adapterRaw.items.getOrNull(position - 1)
                } as? TopicHeadlineCard
                currentItem?.canShowRv = true
            }
        }
        // 允许展示时淡入仍隐藏的嵌套列表
        if (data.canShowRv && hrcRecyclerView.visibility == View.GONE) {
            ViewAnimUtils.fadeIn(hrcRecyclerView, 200)
        }
    }

    override fun stopExposure() {
        // After the list is hidden here, a later notifyExposure can fade it in again.
        super.stopExposure()
        // 隐藏嵌套列表
        hrcRecyclerView.setVisibleOrGone { false }
    }

    /**
     * Does nothing when the card has no extra menu items; otherwise it shows one selection per
     * item and tracks the menu opening before any choice is made.
     */
    private class MoreMenuClickListener(private val holder: TopicHeadlineCardHolder) : io.reactivex.functions.Consumer<Unit> {

        override fun accept(t: Unit) {
            holder.data.extraMenu?.items?.let { items ->
                MultiStepMenuDialog(holder.itemView.findViewById<ImageView>(R.id.ivMore))
                        .addSelections(items.map { MultiStepMenuDialog.Selection(StepItem(it.iconUrl, it.title), MoreMenuItemAction(it, this)) })
                        .show()

                ServiceHub.getStatService()
                        .trackClick(holder.data, "dislike_content_list")
            }
        }

        /**
         * FEEDBACK items send their payload if present, track the chosen title and remove the row;
         * any other type opens its URL.
         */
        private class MoreMenuItemAction(private val menu: ExtraMenu, private val listener: MoreMenuClickListener) : () -> Unit {

            override fun invoke() {
                if (menu.type() == "FEEDBACK") {
                    menu.payload?.let {
                        FeedApi.sendTopicDiscoveryFeedback(it).subscribe()
                    }
                    // Removes by rowPosition from adapterRaw, the outer list's adapter, not from
                    // the nested adapter.
                    ServiceHub.getStatService()
                            .trackClickWithMap(listener.holder.data, "dislike_content", mapOf("text" to menu.title))
                    // The card sits inside the list's row holder, so the row's position is used.
                    listener.holder.adapterRaw.removeItemAt(listener.holder.rowPosition)
                } else {
                    Navigator.openUrlAsync(listener.holder.itemView.context, menu.url)
                    ServiceHub.statService.trackClick(listener.holder.data, "dynamic_entry")
                }
            }
        }
    }

    /**
     * Disables sections and load-more for the nested list and sets a 10dp header margin.
     */
    private class TopicHeadlineAdapter : FeedAdapter() {
        override fun getHeaderMargin(): Int = ServiceHub.application.dip(10)

        override fun isSectionEnabled(): Boolean = false

        override fun isLoadMoreEnabled(): Boolean = false
    }

    /**
     * Wraps a lambda that returns a View, such as itemView.apply, as a () -> Unit and discards the
     * result.
     */
    private class NightAwareAction(private val action: () -> View) : () -> Unit {
        override fun invoke() {
            action()
        }
    }

    private lateinit var hrcRecyclerView: LoadMoreRecyclerView<ClientItem>

    private lateinit var adapter: FeedAdapter
}
