/*
 * Base holder for a titled horizontal strip inside a vertical list. bindViews builds a horizontal
 * RecyclerView, adds it to layRvContainer and sets the heading from title(). onBind hands each
 * TrackedItemList's items to the inner HorizontalAdapter, which calls back into createViewHolder
 * and bindItem, so subclasses only describe one card. Flags kept on the TrackedItemList make
 * receipt, first scroll and reaching the end report once per list.
 */
package com.weltatix.jike.business.main.ui.topicdetail.adapter

import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.belvinor.jellow.R
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.topic.TrackedItemList
import com.weltatix.jike.view.widget.DragDirectionDetector
import com.weltatix.jike.view.widget.HorizontalOverScrollLayout
import io.belvinor.android.sdk.collection.replace

abstract class HorizontalRecommendHolder<DATA : ClientItem, VH : RecyclerView.ViewHolder>(itemView: View, host: ItemList<*>) : ExposureViewHolder<TrackedItemList<DATA>>(itemView, host) {
    /**
     * Assigned in bindViews; subclasses may only use it after calling super.bindViews.
     */
    protected lateinit var recyclerView: RecyclerView
        private set
    private val interceptHelper = DragDirectionDetector()
    private val innerAdapter = HorizontalAdapter()
    /**
     * Touch slop in pixels, read on the first scroll callback; it is only read from scroll
     * callbacks, so no locking is used.
     */
    private val scrollSlop by lazy(LazyThreadSafetyMode.NONE) {
        ViewConfiguration.get(itemView.context).scaledTouchSlop
    }

    override fun bindViews() {
        super.bindViews()
        recyclerView = object : RecyclerView(itemView.context) {
            override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
                // Re-evaluated on every event. While the detector sees a horizontal drag, the
                // parent is told not to intercept, so the vertical list does not steal sideways
                // swipes; otherwise interception is allowed again.
                itemView.parent?.requestDisallowInterceptTouchEvent(interceptHelper.isHorizontalDrag(event))
                return super.onInterceptTouchEvent(event)
            }
        }.apply {
            clipToPadding = false
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = innerAdapter
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    val offset = recyclerView.computeHorizontalScrollOffset()
                    // The offset is the total horizontal scroll, not this step's dx. For example,
                    // with a slop of 24 px an offset of 10 does nothing, while 30 calls
                    // trackScroll.
                    if (offset > scrollSlop) {
                        trackScroll()
                    }
                }
            })
        }
        val layRvContainer = itemView.findViewById<HorizontalOverScrollLayout>(R.id.layRvContainer)
        layRvContainer.addView(recyclerView)
        val tvTitle = itemView.findViewById<TextView>(R.id.tvTitle)
        tvTitle.text = title()
    }

    // Reports the first scroll and reaching the last item, once each per item list
    private fun trackScroll() {
        val data = data ?: return
        if (!data.startScrollTracked) {
            data.startScrollTracked = true
            ServiceHub.statService.trackScroll(data, "horizontal_recommendation_scroll")
        }
        if (!data.scrollLastTracked) {
            val llm = recyclerView.layoutManager as LinearLayoutManager
            // The end counts as reached when the last adapter position is at least partly visible;
            // with 5 items that is position 4.
            if (llm.findLastVisibleItemPosition() == innerAdapter.itemCount - 1) {
                data.scrollLastTracked = true
                ServiceHub.statService.trackScroll(data, "horizontal_recommendation_scroll")
            }
        }
    }


    override fun onBind(area: TrackedItemList<DATA>?, newItem: TrackedItemList<DATA>, position: Int) {
        // The flag on the list object stops repeat receipt events when the same list is bound
        // again.
        if (!newItem.tracked) {
            newItem.tracked = true
            ServiceHub.statService.track(newItem, "horizontal_recommendation_received")
        }
        innerAdapter.addItems(newItem.items())
    }

    abstract fun title(): String

    abstract fun createViewHolder(parent: ViewGroup): VH

    abstract fun bindItem(vh: VH, item: DATA, position: Int)


    inner class HorizontalAdapter : RecyclerView.Adapter<VH>() {
        private val items = ArrayList<DATA>()

        // Hands the list to items.replace and then calls notifyDataSetChanged, which rebinds every
        // visible card.
        fun addItems(data: List<DATA>) {
            items.replace(data)
            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            return createViewHolder(parent)
        }

        override fun onBindViewHolder(holder: VH, position: Int) {
            bindItem(holder, items[position], position)
        }

    }
}
