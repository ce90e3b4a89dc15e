/*
 * Lists suggested users below a header built by FindUserHeaderPresenter and pages them through
 * FindUserApi.getRecommendList. The fragment registers on the event bus when its view is set up
 * and unregisters when the view is destroyed, so onEvent runs only while the view exists. Each
 * SsoAuthInfo event shows its nonce text, if there is any, and refreshes the list when the
 * fragment is visible.
 */
package com.weltatix.jike.business.finduser.ui

import android.view.View
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.business.sso.auth.SsoAuthInfo
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.finduser.FindUser
import com.weltatix.jike.data.server.response.finduser.FindUserListResponse
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.model.api.FindUserApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.Observable
import org.greenrobot.eventbus.Subscribe

/**
 * The find-users page: the contacts / weibo entries on top, then the users the server suggests.
 * A suggested user followed from another list is dropped here by the feed adapter.
 */
class FindUserFragment : RgListFragment<RefreshTarget<*>>() {

    override fun initView(view: View) {
        super.initView(view)
        // Pairs with the unregister in onDestroyView, so the subscription lives exactly as long as
        // the view.
        EventBusHelper.register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBusHelper.unregister(this)
    }

    /**
     * The pull-to-refresh layout that wraps the list of suggestions.
     */
    override fun createRefreshLayout(): RefreshTarget<*> = PullRefreshLayout<ClientItem>(requireContext())

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return object : LoadMoreListView<FindUser, FindUserListResponse>(requireContext()) {
            /**
             * Every page, first or later, goes through this one call with the list's current
             * load-more key.
             */
            override fun requestPage(loadMoreKey: Any?): Observable<FindUserListResponse> = FindUserApi.getRecommendList(loadMoreKey)
        }
    }

    override fun createAdapter(): BaseListAdapter<*, *> {
        return FindUserFeedAdapter().apply {
            // The header presenter gets the fragment's container and page name. Its content view
            // is then wrapped in a CompositeCardViewHolder, so the adapter shows it as the list
            // header.
            val header = FindUserHeaderPresenter(mContainer, getPageName())
            setHeader { CompositeCardViewHolder(header.contentView, this) }
        }
    }

    override fun getSecondaryPageName(): String = getString(R.string.activity_title_find_user)

    override fun getPageName(): String = "ADD_FRIENDS"

    /**
     * The server refused the stored third-party sign-in (HTTP 409): its message is shown and the
     * suggestions are loaded again.
     */
    @Subscribe
    fun onEvent(info: SsoAuthInfo) {
        // A null or empty nonce skips the toast, but the refresh still runs.
        if (!info.nonce.isNullOrEmpty()) {
            Toaster.showText(info.nonce)
        }
        refreshIfVisible()
    }
}
