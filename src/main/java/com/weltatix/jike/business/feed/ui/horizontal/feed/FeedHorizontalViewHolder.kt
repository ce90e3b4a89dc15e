/*
 * Abstract base for horizontal recommendation cards backed by HorizontalRecommend.
 * createRecyclerView builds a LoadMoreListView and keeps it in listView, and createAdapter sends
 * each item class through the subclass's viewBinder. onBind sets the title, refills the list,
 * rewinds it to the start and stores the load-more key. onEvent adds card-composition flags to the
 * tracking parameters of received, scroll and dismiss events.
 */
package com.weltatix.jike.business.feed.ui.horizontal.feed

import io.belvinor.jellow.R

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.horizontal.HorizontalListViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.recommend.HorizontalRecommend
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUserCard
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.UnknownTypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.view.widget.LoadMoreListView

abstract class FeedHorizontalViewHolder(v: View, host: ItemList<*>) : HorizontalListViewHolder<HorizontalRecommend, TypeNeo>(v, host) {

    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    /**
     * listView is null until createRecyclerView has run. Until then, onBind skips loading the list
     * without failing.
     */
    private var listView: LoadMoreListView<TypeNeo, TypeNeoListResponse>? = null

    /**
     * When nothing is bound, this returns an empty list instead of null.
     */
    override fun getItems() = data?.items ?: arrayListOf()

    override fun createAdapter() = HorizontalFeedFactory().createAdapter(::viewBinder)

    /**
     * A null return tells the factory that no view exists for that item class.
     */
    protected abstract fun viewBinder(clazz: Class<out TypeNeo>): Pair<Int, (View, ItemList<*>) -> ExposureViewHolder<*>>?

    override fun createRecyclerView() = HorizontalFeedFactory().run {
        listView = createList(itemView)
        // The !! cannot fail here because the field was assigned on the line above.
        listView!!
    }

    override fun onEvent(data: HorizontalRecommend?, eventType: HorizontalListViewHolder.EventType, trackParams: MutableMap<String, Any>) {
        // Without bound data, no tracking parameters are added.
        data ?: return
        (data.takeIf {
            eventType == HorizontalListViewHolder.EventType.ReceivedEvent ||
                    eventType == HorizontalListViewHolder.EventType.ScrollEvent ||
                    eventType == HorizontalListViewHolder.EventType.DismissEvent
        })?.also {
            trackParams["function_card_included"] = it.functionalCardIncluded
            // Example: items [RecommendUserCard, FunctionalCard] give user_card_included = true,
            // while an item list with no RecommendUserCard gives false.
            trackParams["user_card_included"] = it.items.any { item -> item is RecommendUserCard }
        }
    }

    override fun onBind(data: HorizontalRecommend?, item: HorizontalRecommend, position: Int) {
        super.onBind(data, item, position)
        tvTitle.text = item.title

        listView?.run {
            // UnknownTypeNeo entries are dropped so only recognised types reach the adapter.
            onDataLoaded(item.items.filter { it !is UnknownTypeNeo })
            scrollToPosition(0)
            // The load-more key is set after the data, replacing the previous card's key on a
            // reused holder.
            setLoadMoreKey(item.loadMoreKey)
        }
    }

    override fun getTypeName() = "horizontal_recommendation"
}
