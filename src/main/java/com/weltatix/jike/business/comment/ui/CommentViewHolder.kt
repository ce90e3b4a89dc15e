/*
 * Shared view holder for one comment row: a click opens a menu built by CommentMenuHelper, and
 * replies can appear inline through ReplyCommentLayout. onBind styles the divider and background
 * from the row's neighbours in the adapter, and markRead batches a comment with its inline
 * replies. Subclasses supply the CommentHost through createPresenter and may react to reply
 * clicks.
 */
package com.weltatix.jike.business.comment.ui

import android.app.Activity
import android.view.View
import android.widget.LinearLayout
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.comment.ui.presenter.CommentHost
import com.weltatix.jike.business.comment.ui.widget.ReplyCommentLayout
import com.weltatix.jike.business.feed.ui.CommentMenuHelper
import com.weltatix.jike.business.markread.MarkReadHandler
import com.weltatix.jike.business.markread.ReadHost
import com.weltatix.jike.core.function.VoidCallback
import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.BarUtil
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.widget.view.ViewDecorator
import androidx.core.view.setVisible
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

abstract class CommentViewHolder(itemView: View, host: ItemList<*>) : BaseCommentViewHolder(itemView, host) {
    /**
     * Layouts without this view leave it null, which also turns off inline replies in
     * hasVisibleReplies.
     */
    @JvmField
    @BindView(R.id.lay_reply_comment)
    var layReplyComment: ReplyCommentLayout? = null

    override fun bindViews() {
        super.bindViews()
        RxView.clicks(itemView)
                .map(AnyToUnit)
                .mapNonNull { data }
                .doOnNext { showCommentMenu(createPresenter(), it) }
                .subscribe()
        layReplyComment?.setOnClickAction(object : VoidCallback {
            override fun call() {
                // The holder can be clicked before any item is bound, so the callback does nothing
                // without data.
                if (hasData()) {
                    onReplyClick(data)
                }
            }
        })
    }

    override fun onBind(previous: Comment?, item: Comment, position: Int) {
        super.onBind(previous, item, position)
        // 设置分割线
        dividerLine?.apply {
            if (adapterRaw is CommentAdapter) {
                val commentAdapter = adapterRaw as CommentAdapter
                // 是否是 comment 分割的 divider
                val isCommentDivider = item.isHot && (position + 1 >= commentAdapter.dataCount() || !(commentAdapter.getItem(position + 1) as Comment).isHot)
                val isLastPosition = position == adapterRaw.items.size - 1

                (layoutParams as LinearLayout.LayoutParams).apply {
                    // Boundary dividers, and the last row when no load-more footer follows, span
                    // the full width; others are inset by 72dp.
                    leftMargin = if (isCommentDivider || isLastPosition && !adapterRaw.shouldShowLoadMore()) 0 else context.dip(72f)
                    height = itemView.resources.getDimension(if (isCommentDivider) R.dimen.list_msg_divider_height else R.dimen.divider_size_thin).toInt()
                }

                val color = context.color(if (isCommentDivider) R.color.jike_background_gray else R.color.jike_divider_gray)
                setBackgroundColor(color)
            }
        }

        val itemsCount = adapterRaw.items.size
        // A row followed by another ordinary row gets a flat background and divider; the final row
        // without load-more, or one followed by an InsertTypeProvider item, gets rounded corners
        // and no divider.
        if ((position != itemsCount - 1 || adapterRaw.shouldShowLoadMore()) && adapterRaw.items.getOrNull(position + 1) !is InsertTypeProvider) {
            // 非 load more
            itemView.setBackgroundColor(itemView.context.color(R.color.jike_item_dark_gray))
            dividerLine?.setVisible(true)
        } else {
            // is end
            ViewDecorator.newCornerFill(R.color.jike_item_dark_gray)
                    .setRadius(12f)
                    .setCornerFlags(12)
                    .bind(itemView)
            dividerLine?.setVisible(false)
        }

        // Inline replies show only when the layout exists and the comment is flagged as primary
        // replied.
        layReplyComment?.takeIfVisible { hasVisibleReplies(item) }?.apply {
            bindComments(item, item.hotReplies)
        }
    }

    protected open fun onReplyClick(comment: Comment) = Unit

    private fun showCommentMenu(commentHost: CommentHost, comment: Comment) {
        // On an Activity host with a navigation bar the menu is not shown; the click only hides
        // the keyboard.
        if (commentHost is Activity && BarUtil.hasNavigationBar(commentHost)) {
            KeyboardUtil.hideKeyboard(itemView)
            return
        }

        val (items, moreItems) = CommentMenuHelper.buildMenuItems(comment = comment,
                showConversation = true,
                presenter = commentHost)
        val context = itemView.context

        // Local so the "more" dialog can call it again with the same comment and host; actions
        // CommentMenuHelper handles itself are not tracked here.
        fun onMenu(menuItem: String) {
            if (!CommentMenuHelper.handleMenuAction(context, menuItem, comment)) {
                var menuEvent: String? = null
                when (menuItem) {
                    "回复" -> {
                        menuEvent = "reply"
                        commentHost.onCountChanged(adapter.indexOfItem(comment))
                    }
                    "查看对话" -> {
                        menuEvent = "view_conversation"
                        commentHost.onCommentUpdated(comment)
                    }
                    "更多" -> {
                        DialogUtil.showItemsDialogWithCallback(context, moreItems, "") { menuItem ->
                            onMenu(menuItem)
                        }
                    }
                }
                // Only the reply and conversation choices are tracked; opening the "more" dialog
                // is not.
                if (menuEvent != null) {
                    CommentMenuHelper.trackMenuAction(menuEvent, comment)
                }
            }
        }
        DialogUtil.showItemsDialogWithCallback(context, items, "") { menuItem ->
            onMenu(menuItem)
        }
    }

    protected abstract fun createPresenter(): CommentHost

    override fun isReply(comment: Comment): Boolean {
        // A comment counts as a reply only while its replies are not already shown inline.
        return comment.canShowReply() && !hasVisibleReplies(comment)
    }

    private fun hasVisibleReplies(comment: Comment): Boolean {
        return layReplyComment != null && comment.isPrimaryReplied
    }

    override fun markRead(host: ReadHost, data: Comment) {
        // With inline replies visible, the comment and its hot replies are marked read in one
        // batch instead of the base single-item path.
        data.hotReplies.takeIf { it.isNotEmpty() && hasVisibleReplies(data) }?.let { comments ->
            ArrayList<Comment>().apply {
                add(data)
                addAll(comments)
            }.also {
                MarkReadHandler.lazyInstance.markRead(host, it)
            }
            return
        }
        super.markRead(host, data)
    }
}
