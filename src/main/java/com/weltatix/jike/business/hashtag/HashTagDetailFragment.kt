/*
 * Shows a tag's hot posts from PostApi.getHashtagHotPosts in a load-more list with no refresh
 * layout. handleIntent stores the tag id from the arguments, and the list's requestPage sends it
 * with each page cursor. The adapter renders original posts and questions through their own card
 * binders. The base fragment calls the factory overrides to build both the list and the adapter.
 */
package com.weltatix.jike.business.hashtag

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.QuestionViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.TopicCommentViewHolder
import com.weltatix.jike.core.function.ActionCallback
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.response.TypeNeoListResponse
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.model.api.PostApi
import com.weltatix.jike.ui.adapter.RgAdapter
import com.weltatix.jike.ui.adapter.UnknownMessageAdapter
import com.weltatix.jike.view.RgRecyclerView
import com.weltatix.jike.view.widget.LinearLayoutManagerWithSmoothScroller
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.RefreshLayout
import io.belvinor.jellow.R
import io.reactivex.Observable

class HashTagDetailFragment : HashTagBaseFragment() {
    /**
     * Assigned in handleIntent; because it is lateinit, reading it in requestPage before that
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var tagId: String

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // A missing "id" argument becomes an empty string rather than null, so tagId is always
        // assigned once the callback runs.
        withArguments(ActionCallback<Bundle> { bundle ->
            tagId = bundle.getString("id") ?: ""
        })
    }

    override fun createRecyclerView(): RgRecyclerView<*> {
        return object : LoadMoreListView<TypeNeo, TypeNeoListResponse>(activity()) {
            /**
             * Passes loadId through unchanged as the paging cursor alongside the tag id.
             */
            override fun requestPage(loadId: Any?): Observable<TypeNeoListResponse> {
                return PostApi.getHashtagHotPosts(tagId, loadId)
            }

            /**
             * This is a getter, so the pixel size is read from resources on every access.
             */
            override val errorMarginTop: Int get() {
                return ResUtil.getDimensionPixelSize(R.dimen.error_margin_top_with_header)
            }

            override fun createLayoutManager(): RecyclerView.LayoutManager {
                return LinearLayoutManagerWithSmoothScroller(activity(), RecyclerView.HORIZONTAL)
            }
        }
    }

    override fun createAdapter(): RgAdapter<out ExposureViewHolder<*>, *> {
        return object : UnknownMessageAdapter() {
            override fun getEmptyView(container: ViewGroup): View {
                // The empty placeholder shows the empty-hashtag-history string.
                return PlaceholderViews.createEmptyView(container, ResUtil.getString(R.string.empty_hash_tag_history), 30)
            }
        }.apply {
            // Each message class maps to its own layout and view holder, and original posts and
            // questions also get different StyleType values.
            register(OriginalPost::class.java, BaseCardBinder(R.layout.list_item_topic_original_post) { view, itemList ->
                TopicCommentViewHolder(view, itemList, StyleType.COMMON_ORIGINAL_POST)
            })
            register(Question::class.java, BaseCardBinder(R.layout.list_item_topic_question) { view, itemList ->
                QuestionViewHolder(view, itemList, StyleType.COMMON_QA)
            })
        }
    }

    override fun getPageName(): String {
        return "HASHTAG_DETAIL"
    }

    /**
     * Returning null means this page supplies no refresh layout of its own.
     */
    override fun createRefreshLayout(): RefreshLayout<*>? {
        return null
    }
}
