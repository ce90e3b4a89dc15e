package com.weltatix.jike.business.comment.ui.widget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.data.server.response.comment.CommentListResponse
import com.weltatix.jike.network.ApiUrl
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.widget.LinearLayoutManagerWithLastChildMatchStyle
import com.weltatix.jike.view.widget.LoadMoreListView
import io.belvinor.jellow.R

/**
 * Comment list whose layout manager is built with true as its second argument; onLoadFinished can
 * send one count refresh.
 */
abstract class BaseCommentListLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LoadMoreListView<Comment, CommentListResponse>(context, attrs, defStyleAttr) {
    /**
     * Once set, by setAutoLoading or the first qualifying onLoadFinished, onLoadFinished never
     * calls onCountChanged again.
     */
    private var autoLoading = false
    private var loadPending = false
    override val errorMarginTop: Int
        get() = ResUtil.getDimensionPixelSize(R.dimen.error_margin_top_with_header)

    protected abstract val presenter: CommentHost

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // The layout manager reads item counts from this list's adapter.
        return object : LinearLayoutManagerWithLastChildMatchStyle(context, true) {
            override fun getItemCounter(): BaseListAdapter<*, *> = adapter
        }
    }

    fun setAutoLoading() {
        autoLoading = true
    }

    fun setLoadPending() {
        loadPending = true
    }

    override fun onLoadFinished() {
        super.onLoadFinished()
        // 第一次自动加载一定跟新数量
        if (!autoLoading && (adapter.isDataEmpty || loadPending)) {
            autoLoading = true
            // -1 is passed to onCountChanged as the changed count.
            presenter.onCountChanged(-1)
        }
    }

    override val isNearTop: Boolean
        // The last visible row is still within the first page (ApiUrl's page size).
        get() = linearLayoutManager.findLastVisibleItemPosition() < ApiUrl.getApiVersion()

}
