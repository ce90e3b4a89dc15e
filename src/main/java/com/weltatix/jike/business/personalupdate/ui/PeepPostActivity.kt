/*
 * Shows one user's peeping feed, with the user picked by the id extra in the launching intent.
 * checkIntent has to store the username first, because setupContent uses it for the profile
 * request and for every page request. The profile result builds the toolbar header asynchronously.
 * The list is a LoadMoreListView wrapped in a pull-to-refresh layout, fed by PersonalUpdateApi and
 * rendered by PeepPostAdapter.
 */
package com.weltatix.jike.business.personalupdate.ui

import android.content.Intent
import android.text.TextUtils
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.RgViewHolder
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.model.api.PersonalUpdateApi
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.ui.adapter.RgAdapter
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class PeepPostActivity : RgGenericActivity<TypeNeo>() {

    private lateinit var mUsername: String

    @BindView(R.id.lay_container)
    lateinit var mLayContainer: ViewGroup

    override fun checkIntent(intent: Intent): Boolean {
        // A missing extra becomes an empty string, which makes checkIntent return false.
        mUsername = Navigator.getIdExtra(intent).orEmpty()
        return !TextUtils.isEmpty(mUsername)
    }

    override fun setupToolbar(toolbar: Toolbar) {
        // Tapping anywhere on the toolbar scrolls the list back to the top.
        toolbar.setOnClickListener {
            scrollToTop(null)
        }
        StatusBarUtils.padToolbar(toolbar)
        toolbar.setContentInsetsAbsolute(0, 0)

        toolbar.setBackgroundColor(color(R.color.jike_peep_post_header_background))
    }

    override fun setupContent() {
        super.setupContent()

        AccountApi.getProfile(mUsername)
                .map(UserMapper)
                .subscribe { user ->
                    PeepPostHeaderPresenter(mToolbar!!, user) {
                        onBackPressed()
                    }
                }

        val layRefresh = PullRefreshLayout<TypeNeo>(this)
        mRecyclerView = object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(this@PeepPostActivity) {
            // loadMoreKey is passed straight through to the API to select the page.
            override fun requestPage(loadMoreKey: Any?): io.reactivex.Observable<TypeNeoListResponse> = PersonalUpdateApi.getPeepingFeed(mUsername, loadMoreKey)
        }
        layRefresh.setRecyclerView(mRecyclerView)
        mLayContainer.addView(layRefresh)

        mPageAdapter = PeepPostAdapter()
        mRecyclerView.adapter = mPageAdapter as RgAdapter<out RgViewHolder<TypeNeo>, TypeNeo>

        // Refresh starts last, once the list, the container and the adapter are all in place.
        layRefresh.startRefresh()
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.setContentTopMargin(mLayContainer)
    }

    override fun getLayoutResId(): Int = R.layout.layout_container_with_action_bar

    override fun getPageName() = "PEEP_POST"
}
