/*
 * Shows a menu dialog when a comment row is tapped: each click is mapped to the row's bound
 * comment, and the menu built for that comment goes to a CommentMenuListener, which handles the
 * picked entry.
 */
package com.weltatix.jike.business.comment.ui

import android.view.View
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.feed.ui.CommentMenuHelper
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Comment
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.helper.DialogUtil

class CommentActionViewHolder(itemView: View, host: ItemList<*>) : BaseCommentViewHolder(itemView, host) {

    override fun bindViews() {
        super.bindViews()
        itemView.clicks().mapNonNull { data }.subscribe { showMenu(it) }
    }

    private fun showMenu(comment: Comment) {
        // The second list is handed to the listener, which shows it when the "更多" entry is picked.
        val (menu, menuApi) = CommentMenuHelper.buildMenuItems(comment, false)
        val context = itemView.context
        val listener = CommentMenuListener(context, comment, menuApi)
        DialogUtil.showItemsDialogWithCallback(context, menu, "", listener)
    }
}
