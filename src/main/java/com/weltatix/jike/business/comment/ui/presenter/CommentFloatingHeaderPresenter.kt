/*
 * Gives a comment list a floating section header. createRecyclerView builds the list layout, sends
 * its page requests to the subclass's loadComments, and hooks touch and scroll listeners onto it.
 * Each scroll runs updateHeader, which shows, retitles or slides the option's empty view depending
 * on whether the first visible row lies in the hot section or the latest section. Nothing moves
 * until the list has been touched once, because only the touch listener sets the shared enabled
 * flag.
 */
package com.weltatix.jike.business.comment.ui.presenter

import android.annotation.SuppressLint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.business.comment.ui.CommentAdapter
import com.weltatix.jike.business.comment.ui.widget.BaseCommentListLayout
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.response.comment.CommentListResponse
import io.reactivex.Observable

abstract class CommentFloatingHeaderPresenter(private val option: CommentPresenterOption) {

    private val header = option.emptyView
    private val title = option.emptyText
    private val paddingLeft = option.paddingLeft
    private val paddingTop = option.paddingTop

    /**
     * Set on the first touch and never reset, so scrolls that happen before any touch leave the
     * header alone.
     */
    private var enabled = false

    @SuppressLint("ClickableViewAccessibility")
    fun createRecyclerView(host: CommentHost): BaseCommentListLayout {
        val layout = object : BaseCommentListLayout(option.activity) {
            override fun requestPage(throttle: Any?) = loadComments(throttle)

            override val presenter: CommentHost
                get() = host
        }
        layout.setOnTouchListener { _, _ ->
            enabled = true
            // Returning false leaves the event to the list, so touching still scrolls it normally.
            false
        }
        layout.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // These casts throw if the list is given another adapter or layout manager type.
                val adapter = (recyclerView.adapter) as CommentAdapter
                val manager = (recyclerView.layoutManager as LinearLayoutManager)
                updateHeader(adapter, manager)
            }
        })
        option.recyclerView = layout
        return layout
    }

    private fun updateHeader(adapter: CommentAdapter, manager: LinearLayoutManager) {
        val head = header ?: return
        val text = title ?: return
        if (!enabled) return
        val headerHeight = head.height
        if (headerHeight <= 0) return
        if (adapter.isDataEmpty()) {
            head.visibility = View.INVISIBLE
            return
        }
        val firstPosition = manager.findFirstVisibleItemPosition()
        val hotPosition = adapter.hotPosition
        val latestPosition = adapter.latestPosition
        // Without hot comments, the header only appears once the latest section is reached.
        val threshold: Int = if (adapter.hasHotComments()) hotPosition else latestPosition
        if (firstPosition < threshold) {
            head.visibility = View.INVISIBLE
        } else {
            head.visibility = View.VISIBLE
            if (firstPosition >= latestPosition) {
                text.text = ResUtil.getString(paddingTop)
            } else if (firstPosition >= hotPosition) {
                text.text = ResUtil.getString(paddingLeft)
                // 分离出下方可见时
                if (firstPosition == latestPosition - 1) {
                    manager.findViewByPosition(latestPosition)?.let {
                        val top = it.top
                        // Example: with a 48 px header and the latest row's top at 20,
                        // translationY becomes -28, so the header's bottom edge meets that row's
                        // top as it pushes in.
                        if (top in 1..(headerHeight - 1)) {
                            head.translationY = top.toFloat() - headerHeight
                            return
                        }
                    }
                }
            }
        }
        // Reached in every other case, including the hidden one, so a slide left over from an
        // earlier scroll is undone.
        head.translationY = 0f
    }

    protected abstract fun loadComments(throttle: Any?): Observable<CommentListResponse>

}
