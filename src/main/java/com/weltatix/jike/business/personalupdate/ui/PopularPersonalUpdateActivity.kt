/*
 * Shows the popular personal-update feed in a pull-to-refresh list. Each page from
 * PersonalUpdateApi passes through ExtraParamApplier before the list sees it, so its messages
 * carry the section's read parameters from the companion object. setupContent builds the list, the
 * adapter and the refresh wrapper, then starts loading through reloadContent.
 */
package com.weltatix.jike.business.personalupdate.ui

import android.view.ViewGroup
import butterknife.BindView
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.model.api.PersonalUpdateApi
import com.weltatix.jike.global.StyleType
import io.belvinor.jellow.R

class PopularPersonalUpdateActivity : RgGenericActivity<TypeNeo>() {

    @BindView(R.id.lay_container)
    lateinit var layContainer: ViewGroup
    private lateinit var refreshLayout: PullRefreshLayout<TypeNeo>

    override fun getLayoutResId(): Int = R.layout.layout_container_with_action_bar

    override fun getPageName(): String = "PERSONAL_UPDATE_SECTION"

    override fun setupContent() {
        super.setupContent()
        mRecyclerView = object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(context) {
            override fun requestPage(loadMoreKey: Any?): io.reactivex.Observable<TypeNeoListResponse> = PersonalUpdateApi.getPopularUpdates(loadMoreKey)
                    .doOnNext(ExtraParamApplier)
        }
        mPageAdapter = PopularFeedAdapter(StyleType.POPULAR_ORIGINAL_POST, StyleType.POPULAR_QA, StyleType.POPULAR_REPOST)
        mRecyclerView.setAdapter(mPageAdapter)

        refreshLayout = PullRefreshLayout(context)
        refreshLayout.setRecyclerView(mRecyclerView)
        layContainer.addView(refreshLayout)

        reloadContent()
    }

    override fun reloadContent() {
        // Does nothing while mRecyclerView is still null.
        mRecyclerView?.refresh()
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.setContentTopMargin(layContainer)
    }

    companion object {
        /**
         * One read-only map built once, and extraParams returns this same instance on every call.
         */
        private val readExtraParams: Map<String, Any> = mapOf("personalUpdateSection" to true)

        fun extraParams(): Map<String, Any> {
            return readExtraParams
        }
    }
}
