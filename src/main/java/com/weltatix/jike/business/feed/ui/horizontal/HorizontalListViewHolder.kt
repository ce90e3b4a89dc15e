/*
 * Base for feed cards that embed a horizontal list. Subclasses supply the inner recycler view, its
 * adapter, the backing item list and a type name, and bindViews wires these together. A data
 * observer copies the adapter's items back into getItems() after a change or a removal; if the
 * adapter becomes empty, it may remove the whole card from the outer list. Scroll listeners drive
 * exposure tracking when scrolling goes idle and one-shot scroll events. All stats parameters pass
 * through configEventParams, which stamps the type name and lets subclasses add fields through
 * onEvent.
 */
package com.weltatix.jike.business.feed.ui.horizontal

import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.RgViewHolder
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.card.FeedCardViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.FunctionalCard
import com.weltatix.jike.data.server.meta.recommend.ListRecommend
import com.weltatix.jike.data.server.meta.recommend.item.RecommendTopic
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUser
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUserCard
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.ui.adapter.RgAdapter
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.snap.StartSnapHelper
import io.belvinor.android.sdk.collection.replace
import io.belvinor.jellow.R

/**
 * T is the outer card model; INNER is the type of the items shown in the horizontal list.
 */
abstract class HorizontalListViewHolder<T : TypeNeo, INNER>(itemView: View, host: ItemList<*>) : FeedCardViewHolder<T>(itemView, host) where INNER : ClientItem {
    @BindView(R.id.lay_rv_container)
    lateinit var layRvContainer: ViewGroup

    /**
     * Assigned in bindViews; any access before that throws, because the property is lateinit.
     */
    protected lateinit var hrcRecyclerView: LoadMoreRecyclerView<INNER>

    protected abstract fun getTypeName(): String

    /**
     * 是否在 attach 时将 adapter 发送到事件总线
     */
    protected open val isEditable: Boolean
        get() = true

    /**
     * Must return a mutable list, because the adapter observer casts it to MutableList and
     * replaces its contents.
     */
    protected abstract fun getItems(): List<INNER>

    private lateinit var snapHelper: SnapHelper

    protected abstract fun createAdapter(): RgAdapter<*, *>

    protected abstract fun createRecyclerView(): LoadMoreRecyclerView<INNER>

    override fun bindViews() {
        super.bindViews()
        hrcRecyclerView = createRecyclerView()
        hrcRecyclerView.linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        hrcRecyclerView.setPadding(
                ResUtil.getDimensionPixelSize(R.dimen.jike_list_common_padding), 0,
                ResUtil.getDimensionPixelSize(R.dimen.jike_list_common_padding), 0)
        // Turning off clipping lets items scroll through the side padding, so only the resting
        // position is inset.
        hrcRecyclerView.clipToPadding = false
        val adapter = createAdapter()
        // Only full changes and range removals are observed; insertions do not sync the model.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                syncData()
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                syncData()
            }

            private fun syncData() {
                if (hasData()) {
                    // When the last inner item is gone, the card itself is offered for removal.
                    // Otherwise the model's list is overwritten with the adapter's items, so a
                    // later rebind shows the same state.
                    if (adapter.isDataEmpty) {
                        navigateIfAllowed()
                    } else {
                        (getItems() as MutableList<INNER>).replace((adapter as BaseListAdapter<out ExposureViewHolder<INNER>, INNER>).items)
                    }
                }
            }
        })
        hrcRecyclerView.adapter = adapter as RgAdapter<out RgViewHolder<INNER>, INNER>
        hrcRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Exposure is checked only after scrolling settles, not on every frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    trackFirstVisible()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val offset = recyclerView.computeHorizontalScrollOffset()
                // This compares the absolute scroll offset, not the delta. Once the list is more
                // than the touch slop (for example 24 px at density 3) from its start, every
                // scroll frame calls trackScroll, and its flags stop repeats.
                if (offset > ViewConfiguration.get(recyclerView.context).scaledTouchSlop && hasData()) {
                    trackScroll()
                }
            }
        })
        // Kept in a field so findSnapOffset can compute distances with the same snapping rules.
        snapHelper = createSnapHelper()
        snapHelper.attachToRecyclerView(hrcRecyclerView)
        layRvContainer.addView(hrcRecyclerView)
        if (isEditable) {
            // Each time the list attaches to a window, the adapter is posted to the event bus
            // again.
            RxView.attaches(hrcRecyclerView).map(AnyToUnit).subscribe {
                EventBusHelper.post(adapter)
            }
        }
    }

    protected open fun createSnapHelper(): SnapHelper {
        return StartSnapHelper()
    }

    override fun onBind(raw: T?, item: T, position: Int) {
        super.onBind(raw, item, position)
        // Runs on every bind, but trackReceived sends only once per model because of the tracked
        // flag.
        trackReceived(item)
    }

    protected open fun trackFirstVisible() {
    }

    /**
     * Hook called from configEventParams. A subclass can add fields to params, varying them by
     * eventType; the default adds nothing.
     */
    protected open fun onEvent(raw: T?, eventType: EventType, params: MutableMap<String, Any>) {

    }

    /**
     * Tracking applies only to ListRecommend models. The first event fires on the first scroll
     * past the slop, and the second once the last item comes into view. Both flags live on the
     * model, so neither event repeats across rebinds.
     */
    protected fun trackScroll() {
        (data as? TypeNeo)?.apply {
            (this as? ListRecommend<*>)?.run {
                if (!startScrollTracked) {
                    startScrollTracked = true
                    ServiceHub.statService.trackScrollWithMap(this, "horizontal_recommendation_scroll", configEventParams(data, EventType.ScrollEvent))
                }
                if (!scrollLastTracked) {
                    val pos = hrcRecyclerView.linearLayoutManager.findLastVisibleItemPosition()
                    // findLastVisibleItemPosition also counts a partly visible item, so the last
                    // item only needs to peek in.
                    if (pos == hrcRecyclerView.adapter.itemCount - 1) {
                        scrollLastTracked = true
                        ServiceHub.statService.trackScrollWithMap(this, "horizontal_recommendation_scroll", configEventParams(data, EventType.ScrollEvent))
                    }
                }
            }
        }
    }

    private fun configEventParams(raw: T?, eventType: EventType, params: MutableMap<String, Any>? = null): MutableMap<String, Any> {
        // "type" is written before onEvent runs, so a subclass can still overwrite it.
        val p: MutableMap<String, Any> = params ?: mutableMapOf()
        p["type"] = getTypeName()
        onEvent(raw, eventType, p)
        return p
    }

    protected open fun trackDismiss() {
        (data as TypeNeo?)?.run {
            ServiceHub.statService.trackClickWithMap(this, "horizontal_recommendation_dismiss", configEventParams(data, EventType.DismissEvent))
        }
    }

    protected open fun navigateIfAllowed() {
        // The card is removed from the outer adapter only while that adapter is not showing a
        // load-more row.
        if (!adapterRaw.shouldShowLoadMore()) {
            adapterRaw.removeItemAt(position)
        }
    }

    protected fun trackClose(inner: INNER?) {
        // Example: a RecommendUserCard with a null user yields a null id, and no event is sent.
        val id = when (inner) {
            is RecommendTopic -> inner.id
            is RecommendUser -> inner.username
            is RecommendUserCard -> inner.user?.username
            is FunctionalCard -> inner.id
            else -> null
        }
        if (id != null) {
            // The id is passed as "extra_id" in the starting map, and configEventParams then adds
            // "type" and any subclass fields.
            ServiceHub.getStatService().trackClickWithMap(inner!!, "horizontal_recommendation_closed",
                    configEventParams(data, EventType.DismissEvent, mutableMapOf("extra_id" to id)))
        }
    }

    protected fun appendEventParams(@Suppress("UNUSED_PARAMETER") inner: INNER, params: MutableMap<String, Any>): Map<String, Any> {
        // The inner item is ignored; params gains the type and subclass fields for an expose
        // event.
        return configEventParams(data, EventType.ExposeEvent, params)
    }

    private fun trackReceived(data: T) {
        (data as? ListRecommend<*>)?.run {
            if (!tracked) {
                tracked = true
                ServiceHub.getStatService().trackViewWithMap(this, "horizontal_recommendation_received", configEventParams(data, EventType.ReceivedEvent))
            }
        }
    }

    protected fun scrollToNextItem(anchorView: View) {
        val layoutManager = hrcRecyclerView.linearLayoutManager
        // An anchor view that is not bound to a position gives nothing to scroll from.
        val headPos = hrcRecyclerView.getChildAdapterPosition(anchorView).takeIf { it != RecyclerView.NO_POSITION }
        headPos?.let {
            // When the anchor is the last item, there is no next item and no scroll happens.
            val nextPos = (it + 1).takeIf { next -> next < layoutManager.itemCount }
            if (nextPos != null) {
                findSnapOffset(layoutManager, nextPos, anchorView)?.let { offset ->
                    hrcRecyclerView.smoothScrollBy(offset, 0)
                }
            }
        }
    }

    private fun findSnapOffset(layoutManager: LinearLayoutManager, it: Int, view: View): Int? {
        val nextView = layoutManager.findViewByPosition(it)
        var offset: Int? = nextView?.run {
            // Only index 0, the horizontal distance, of the snap helper's result is used.
            snapHelper.calculateDistanceToFinalSnap(layoutManager as RecyclerView.LayoutManager, nextView)?.getOrNull(0)
        }
        if (offset == null) {
            // 下一项不可见时，按两项前的吸附距离推算
            val prevNextView = layoutManager.findViewByPosition(it - 2)
            if (prevNextView != null) {
                val prevSnap = snapHelper.calculateDistanceToFinalSnap(layoutManager as RecyclerView.LayoutManager, prevNextView)?.getOrNull(0)
                if (prevSnap != null) {
                    val headSnap = snapHelper.calculateDistanceToFinalSnap(layoutManager as RecyclerView.LayoutManager, view)?.getOrNull(0)
                    if (headSnap != null) {
                        // This assumes equal spacing between items. Example: with headSnap 0 and
                        // prevSnap −300, the offset is 0 + (0 − (−300)) = 300 px.
                        offset = headSnap + (headSnap - prevSnap)
                    }
                }
            }
        }
        return offset
    }

    /**
     * Passed to onEvent so subclasses can add different fields for each kind of event.
     */
    sealed class EventType {
        object ScrollEvent : EventType()
        object DismissEvent : EventType()
        object ExposeEvent : EventType()
        object ReceivedEvent : EventType()
    }

    companion object
}
