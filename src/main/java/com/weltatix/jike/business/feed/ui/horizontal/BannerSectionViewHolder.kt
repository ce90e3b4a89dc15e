/*
 * Shows a banner section as a horizontal strip of banner cards inside a feed item, reusing the
 * horizontal list base with paging, loading and event-bus posting turned off. The adapter it
 * builds gives every item and placeholder a banner item holder that reports recycling, dismissal
 * and exposure to the stats service. bindViews hides the title, shows the divider and sizes the
 * strip from the screen width. onBind then feeds the section's items to the inner list. Each
 * banner's tracked flag is checked and set both when an item binds and in trackFirstVisible, so on
 * these paths a banner's exposure is sent at most once.
 */
package com.weltatix.jike.business.feed.ui.horizontal

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.BindView
import com.weltatix.jike.business.banner.ui.BannerSectionItemViewHolder
import com.weltatix.jike.business.banner.ui.BannerViewHolder
import com.weltatix.jike.business.banner.ui.BannerViewHolderFactory
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.banner.Banner
import com.weltatix.jike.data.server.meta.type.banner.BannerSection
import com.weltatix.jike.ui.adapter.RgAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.updateAllPadding
import io.belvinor.jellow.R
import io.reactivex.Observable

class BannerSectionViewHolder(itemView: View, host: ItemList<*>) : SimpleHorizontalViewHolder<BannerSection, Banner>(itemView, host) {
    @BindView(R.id.divider)
    lateinit var divider: View

    @BindView(R.id.lay_title)
    lateinit var layTitle: View

    /**
     * Returning false keeps the base class from posting this adapter to the event bus when the
     * list attaches.
     */
    override val isEditable: Boolean
        get() = false

    override fun createAdapter(): RgAdapter<*, *> {
        return object : BannerViewHolderFactory(R.layout.layout_banner_item) {
            override fun createItemHolder(parent: ViewGroup): BannerViewHolder {
                // Regular items reuse the placeholder holder, so both kinds get the tracking
                // overrides below.
                return createPlaceholderHolder(parent)
            }

            override fun createPlaceholderHolder(parent: ViewGroup): BannerViewHolder {
                return object : BannerSectionItemViewHolder(ViewUtils.inflate(parent.context, itemLayout, parent), this) {

                    override fun onRecycle() {
                        ServiceHub.statService.trackClickWithMap(data, "view_recommendation_individual", buildTrackingParams(data))
                    }

                    override fun onDismissed() {
                        // Hands the close to the outer holder's trackClose, which sends an event
                        // only when it can derive an id from the item's type.
                        this@BannerSectionViewHolder.trackClose(data)
                    }

                    override fun bindBanner(newBanner: Banner) {
                        super.bindBanner(newBanner)
                        // Only the item at adapter position 0 reports exposure on bind. Other
                        // banners are reported from trackFirstVisible once scrolling stops.
                        if (adapterPosition == 0 && !newBanner.tracked) {
                            newBanner.tracked = true
                            ServiceHub.getStatService().trackViewWithMap(newBanner, "horizontal_recommendation_received_individual",
                                    buildTrackingParams(data))
                        }
                    }
                }
            }

            /**
             * A page size of 0 and disabled loading mean the list holds only what onBind passes
             * in.
             */
            override fun getPageSize(): Int
                = 0

            override fun isLoadingEnabled(): Boolean
                = false

            override fun getHeaderMargin(): Int
                = context2.dip(10)
        }
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<Banner> {
        return object : LoadMoreRecyclerView<Banner>(itemView.context) {
            override val isLoadMoreEnabled: Boolean
                get() = false

            /**
             * With load-more disabled, no page is ever requested, so returning null is never used
             * for data.
             */
            override fun requestPageAt(position: Int): Observable<List<Banner>>? = null
        }
    }

    override fun getItemBottomMargin(): Int
        = 0

    override fun bindViews() {
        super.bindViews()
        layTitle.visibility = View.GONE
        divider.visibility = View.VISIBLE
        layContainer.setBackgroundColorRes(R.color.jike_background_white)
        // Example: on a 1080 px wide screen at density 3, p is 45 px. The height is then (1080 −
        // 90) / 3.45 = 286.9, truncated to 286, plus 90, giving 376 px.
        val p = context2.dip(15f)
        // This runs after super.bindViews(), so it replaces the horizontal-only padding set by the
        // base class with padding on all four sides.
        hrcRecyclerView.updateAllPadding(p)
        layRvContainer.run {
            layoutParams = (layoutParams as ViewGroup.LayoutParams).apply {
                val screenWidth = DisplayUtil.screenWidth
                height = ((screenWidth - 2 * p) / 3.45).toInt() + 2 * p
            }
        }
    }

    override fun onBind(raw: BannerSection?, item: BannerSection, position: Int) {
        super.onBind(raw, item, position)
        hrcRecyclerView.onDataLoaded(item.items)
        // Resetting to position 0 stops a reused holder from keeping the scroll offset of a
        // previously bound section.
        hrcRecyclerView.scrollToPosition(0)
    }

    override fun trackFirstVisible() {
        val pos = (hrcRecyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
        // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully visible, and the
        // range check skips that case.
        if (pos in 0 until getItems().size) {
            val banner = getItems()[pos]
            if (!banner.tracked) {
                banner.tracked = true
                ServiceHub.getStatService().trackViewWithMap(banner, "horizontal_recommendation_received_individual", buildTrackingParams(banner))
            }
        }
    }

    override fun getItems(): List<Banner>
        = data.items

    /**
     * This value becomes the "type" field of every tracking map built here and in the base class.
     */
    override fun getTypeName(): String
        = "BANNER_SECTION"

    private fun buildTrackingParams(banner: Banner): Map<String, Any> {
        return mapOf<String, Any>(
                "type" to getTypeName(),
                "url" to banner.url,
                "title" to banner.name
        )
    }
}
