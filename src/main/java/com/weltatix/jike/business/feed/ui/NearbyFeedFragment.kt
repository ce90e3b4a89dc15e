/*
 * Shows a feed whose pages come from FeedApi2.getNearbyFeed and asks for location permission
 * before the first load. While the permission is missing, each finished load puts a LocationGuide
 * at the head of the list. createInsertViewHolder renders that item with the location guide
 * layout. Loading is not started on visibility, so it depends on loadData being called.
 */
package com.weltatix.jike.business.feed.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.business.feed.ui.guide.PermissionGuideViewHolder
import com.weltatix.jike.core.Global
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.PermissionUtil
import com.weltatix.jike.data.client.insert.LocationGuide
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.FeedApi2
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import io.belvinor.jellow.R
import io.reactivex.Observable

/**
 * Feed of the 'Nearby' tab.
 *
 * Differences are:
 * - tab text
 * - [LocationGuide], inserted at the head of the feed list while location permission is missing
 * - [PermissionGuideViewHolder]
 */
class NearbyFeedFragment : BaseFeedFragment(StyleType.NEARBY_ORIGINAL_POST) {

    override fun createInsertViewHolder(parent: ViewGroup, host: ItemList<*>, type: Int)
            : CompositeCardViewHolder {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_location_guide, parent, false)
        // The holder gets the item list host together with the inflated guide view.
        return PermissionGuideViewHolder(view, host)
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        // The `!!` throws if the fragment has no context when the view is created.
        return object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(context!!) {
            override fun requestPage(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
                // The load-more key from the previous page is passed through unchanged; it is null
                // for the first page.
                return FeedApi2.getNearbyFeed(loadMoreKey)
            }

            override fun createLayoutManager(): RecyclerView.LayoutManager {
                // The layout manager is chosen by the fragment's own createLayoutManager rather
                // than by the list view.
                return this@NearbyFeedFragment.createLayoutManager()
            }
        }
    }

    override fun loadData() {
        Global.permissionService
            .request(
                activity(), {
                    // This lambda, passed to the permission request, opens the location permission
                    // guide dialog for the current page.
                    DialogUtil.showLocationPermissionGuide(activity(), currentPageName)
                }, *PermissionUtil.locationPermissions
            )
            .doOnNext { super.loadData() }
            .bindLifecycle(fragment())
            .subscribe()
    }

    override fun onItemsLoaded(adapter: FeedAdapter) {
        if (!ServiceHub.permissionService.hasPermissions(*PermissionUtil.locationPermissions)) {
            // A guide is added only when the list is empty or its first item is not already a
            // guide, so repeated loads do not stack guides.
            if (adapter.dataCount() >= 0 && (adapter.dataCount() == 0 || adapter.getItem(0) !is LocationGuide)) {
                val guide = LocationGuide()
                guide.setPageName(guide.sourcePageName(), guide.currentPageName())
                adapter.items.add(0, guide)
                // A view event is recorded each time a guide is inserted.
                ServiceHub.statService.trackViewArgs(PageTrack.of("permission_guide_location", currentPageName))
            }
        }
    }

    override fun getSecondaryPageName(): String {
        return activity().getString(R.string.tab_nearby)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getPageName(): String {
        return "NEARBY"
    }

    override fun isLoadOnVisible(): Boolean {
        // Returning false keeps loading tied to loadData and its permission request instead of to
        // visibility.
        return false
    }

    override fun shouldAdjustPadding(): Boolean {
        return true
    }

    companion object {
    }
}
