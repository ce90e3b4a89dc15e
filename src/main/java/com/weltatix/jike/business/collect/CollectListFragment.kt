/*
 * Shows the user's collected items as a pull-to-refresh list that loads more pages on demand. Each
 * page comes from CollectionApi.getCollections, and FeedCardAdapter renders the items. The
 * fragment is registered on the event bus from onViewCreated until onDestroyView, and a
 * UserUpdateEvent in that window triggers loadIfVisible.
 */
package com.weltatix.jike.business.collect

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.CollectionApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LinearLayoutManagerWithSmoothScroller
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

class CollectListFragment : RgListFragment<RefreshTarget<*>>() {
    override fun createRefreshLayout(): RefreshTarget<*> {
        return newPullRefreshLayout()
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(activity()) {
            /**
             * The list's load-more key is passed to the API unchanged.
             */
            override fun requestPage(loadMoreKey: Any?): Observable<TypeNeoListResponse> {
                return CollectionApi.getCollections(loadMoreKey)
            }

            /**
             * The layout manager gets the divider height as a negative pixel value.
             */
            override fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManagerWithSmoothScroller(activity(),
                    -ResUtil.getDimensionPixelSize(R.dimen.list_msg_divider_height))
        }
    }

    /**
     * This is protected and is the only factory createRefreshLayout uses, so a subclass can supply
     * a different refresh layout here.
     */
    protected fun newPullRefreshLayout(): PullRefreshLayout<ClientItem> {
        return PullRefreshLayout<ClientItem>(activity())
    }

    override fun createAdapter(): BaseListAdapter<out ExposureViewHolder<*>, *> {
        return FeedCardAdapter()
    }

    override fun getPageName(): String {
        return "MY_COLLECTS"
    }

    override fun getSecondaryPageName(): String {
        return getString(R.string.activity_title_my_collects)
    }

    override fun getEmptyViewRes(): IntArray {
        // The empty state reads this pair positionally: a drawable at index 0 and a string
        // resource at index 1.
        return intArrayOf(R.drawable.placeholder_no_collection, R.string.collection_empty)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        EventBusHelper.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    override fun initView(view: View) {
        super.initView(view)
        // This tells the host that the fragment contributes to the options menu.
        setHasOptionsMenu(true)
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // The reload is delegated entirely to loadIfVisible.
        loadIfVisible()
    }

}
