/*
 * Fragment that pages a user list from an API url given in its arguments. handleIntent reads the
 * url, an optional extra-params bundle and a page name. The recycler's fetch then calls
 * UserApi.getUserList with the last loaded item as cursor, plus those params and the username
 * hook. handleIntent has to run before the first fetch, because apiUrl is lateinit.
 */
package com.weltatix.jike.business.user.ui

import android.content.Intent
import android.os.Bundle
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserListResponse
import com.weltatix.jike.model.api.UserApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.loadmore.ListWidget
import com.weltatix.jike.view.widget.loadmore.LoadMoreFactory
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.Observable

open class UserListFragment : RgListFragment<RefreshTarget<*>>() {

    protected lateinit var apiUrl: String
    private var urlExtraParams: Bundle? = null
    private var pageName: String? = null

    override fun handleIntent(intent: Intent) {
        // A missing "url" argument throws IllegalArgumentException.
        apiUrl = arguments?.getString("url")
                ?: throw IllegalArgumentException("Invalid api url")
        urlExtraParams = arguments?.getBundle("urlListUrlExtraParams")

        // Read from the intent, unlike the url and params, which come from the fragment arguments.
        pageName = intent.getStringExtra("pageName")
    }

    override fun createRefreshLayout(): PullRefreshLayout<User> {
        return PullRefreshLayout(requireContext())
    }

    override fun createAdapter(): UserListAdapter {
        return UserListAdapter(R.layout.list_item_user)
    }

    override fun createRecyclerView(): LoadMoreRecyclerView<*> {
        return LoadMoreFactory.create(object : ListWidget<User>(requireContext()) {
            override fun fetch(lastItem: Any?): Observable<UserListResponse> {
                return UserApi.getUserList(apiUrl, lastItem, username, urlExtraParams)
            }

        })
    }

    override fun getPageName(): String {
        // Returns an empty string when the intent had no pageName.
        return pageName ?: ""
    }

    /**
     * Null by default, so no username goes to getUserList unless a subclass overrides this.
     */
    protected open val username: String?
        get() = null
}
