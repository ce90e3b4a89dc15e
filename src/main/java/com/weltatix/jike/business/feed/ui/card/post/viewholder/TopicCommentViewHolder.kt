/*
 * An OriginalPostViewHolder that also lists topic comments through a TopicCommentPresenter, after
 * the parent has bound the post.
 */
package com.weltatix.jike.business.feed.ui.card.post.viewholder

import android.view.View
import com.weltatix.jike.business.feed.ui.card.post.presenter.TopicCommentPresenter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.global.StyleType

class TopicCommentViewHolder(view: View, host: ItemList<*>, private val styleType: StyleType) : OriginalPostViewHolder(view, host, styleType) {

    private var topicCommentPresenter: TopicCommentPresenter? = null

    override fun bindViews() {
        super.bindViews()
        // contentPresenter is assigned in super.bindViews, so this call must come after that call.
        contentPresenter.applyTopMargins()
        topicCommentPresenter = TopicCommentPresenter(this)
    }

    override fun onBind(item: OriginalPost?, newItem: OriginalPost, position: Int) {
        super.onBind(item, newItem, position)
        // Runs after the parent has bound the content and the top comment.
        topicCommentPresenter?.bindComments(newItem, styleType)
    }
}
