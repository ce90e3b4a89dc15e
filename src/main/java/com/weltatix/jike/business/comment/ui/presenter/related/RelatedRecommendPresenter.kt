/*
 * Shows a horizontal, snapping strip of messages related to one parent message and reports
 * exposures to the stats service. bind stores the parent and its list in shared state, then
 * refreshes the strip, whose only page is that same list; when loading ends, the root fades in
 * only if there are items. Flags on the messages keep most events to one each: one scroll event
 * and one received event per parent, and individual received events per item.
 */
package com.weltatix.jike.business.comment.ui.presenter.related

import com.weltatix.jike.core.util.SystemUtil

import android.content.Context
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.HorizontalOverScrollLayout
import com.weltatix.jike.view.widget.ViewAnimUtils.fadeIn
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R
import io.reactivex.Observable

class RelatedRecommendPresenter(rootView: ViewGroup) {
    /**
     * lateinit: bind must run before the list binds items or scrolls, because the adapter and the
     * scroll listener both read it.
     */
    private lateinit var message: Message
    private val data: MutableList<Message> = mutableListOf()
    /**
     * Minimum horizontal offset, in pixels, before a scroll counts for tracking.
     */
    private val touchSlop = ViewConfiguration.get(rootView.context).scaledTouchSlop
    private val recyclerView = RelatedRecommendList(rootView, rootView.context)
    private val adapter: BaseListAdapter<RelatedRecommendViewHolder, Message> = object : BaseListAdapter<RelatedRecommendViewHolder, Message>(RelatedRecommendViewHolder::class.java) {
        override fun isLoadingEnabled(): Boolean =
            false

        override fun createItemHolder(group: ViewGroup): RelatedRecommendViewHolder {
            val view = ViewUtils.inflate(group.context, R.layout.list_item_related_recommend, group)
            return object : RelatedRecommendViewHolder(view, this) {
                override fun onRecycle() {
                    // Called by the holder after its click opens the message; the extra flag goes
                    // into a fresh map from buildTrackParams.
                    ServiceHub.statService.trackClickWithMap(data, "view_message", buildTrackParams(message).apply { put("use_current_page_name", true) })
                }

                override fun onBind(oldItem: Message?, item: Message, index: Int) {
                    super.onBind(oldItem, item, index)
                    // The first item is visible without any scroll, so it is reported here and
                    // marked tracked, and the idle-scroll check then skips it; this runs whenever
                    // position 0 is bound.
                    if (index == 0) {
                        val first = this@RelatedRecommendPresenter.data[0].apply { tracked = true }
                        ServiceHub.getStatService().trackViewWithMap(first, "horizontal_recommendation_received_individual", buildTrackParams(message).apply { put("use_current_page_name", true) })
                    }
                    // Sent once per parent message, using the bound item's page name.
                    if (message.trackedReceived.not()) {
                        message.trackedReceived = true
                        ServiceHub.getStatService().trackViewArgs(PageTrack.of("horizontal_recommendation_received", item.currentPageName())
                                .addParams(buildTrackParams(message)))
                    }
                }
            }
        }
    }

    private val trackType: String
        get() = "similar_recommendation"

    fun bind(message: Message, list: List<Message>) {
        this.message = message
        // The list's requestPageAt returns this same list, so refresh picks up the replaced contents.
        data.replace(list)
        recyclerView.setTag(R.id.source_page_name) { message.sourcePageName() }
        recyclerView.setTag(R.id.current_page_name) { message.currentPageName() }
        recyclerView.refresh()
    }

    init {
        recyclerView.linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        // The 10 dip side padding, with clipToPadding off, lets items scroll into the padded area.
        recyclerView.setPadding(recyclerView.context.dip(10f), 0, recyclerView.context.dip(10f), 0)
        recyclerView.clipToPadding = false
        // Snaps the item nearest the centre into place when a fling ends.
        LinearSnapHelper().attachToRecyclerView(recyclerView)
        recyclerView.addOnScrollListener(RelatedRecommendScrollListener(recyclerView))
        // Hidden until data arrives; onLoadFinished fades the root in only when the adapter has
        // data.
        rootView.visibility = View.GONE
        val layout = SystemUtil.findCachedView<HorizontalOverScrollLayout>(rootView, R.id.lay_container)
        recyclerView.adapter = adapter
        layout.addView(recyclerView)
    }

    inner class RelatedRecommendScrollListener(private val list: RelatedRecommendList) : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // The parent's tracked flag limits this scroll event to one per parent message.
            if (list.computeHorizontalScrollOffset() > touchSlop && message.tracked.not()) {
                message.tracked = true
                ServiceHub.getStatService().trackScrollWithMap(message, "horizontal_recommendation_scroll", buildTrackParams(message))
            }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // NO_POSITION (-1) matches no item through getOrNull, so nothing is sent.
                val position = list.linearLayoutManager.findFirstCompletelyVisibleItemPosition()
                list.adapter.items.getOrNull(position)?.let { message ->
                    if (message.tracked.not()) {
                        message.tracked = true
                        ServiceHub.getStatService().trackViewWithMap(message, "horizontal_recommendation_received_individual", buildTrackParams(this@RelatedRecommendPresenter.message))
                    }
                }
            }
        }
    }

    inner class RelatedRecommendList(private val group: ViewGroup, context: Context) : LoadMoreRecyclerView<Message>(context) {
        override val isLoadMoreEnabled: Boolean
            get() = false

        /**
         * Every page request, whatever the page number, returns the live data list.
         */
        override fun requestPageAt(page: Int): Observable<List<Message>> = Observable.just(this@RelatedRecommendPresenter.data)

        override fun onLoadFinished() {
            super.onLoadFinished()
            if (adapter.isDataEmpty().not()) fadeIn(group)
        }
    }

    /**
     * Returns a new map on each call, so callers can add keys without changing the params of other
     * events.
     */
    private fun buildTrackParams(message: Message): MutableMap<String, Any> {
        return mutableMapOf("type" to trackType,
                "ref_id" to message.id,
                "ref_type" to message.type)
    }
}
