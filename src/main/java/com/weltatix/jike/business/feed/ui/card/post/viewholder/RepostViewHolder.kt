/*
 * Feed card for a Repost, with a RepostContentPresenter binding the body after the shared UGC
 * header and actions are bound.
 */
package com.weltatix.jike.business.feed.ui.card.post.viewholder

import android.view.View
import com.weltatix.jike.business.feed.ui.card.post.presenter.RepostContentPresenter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.global.StyleType

open class RepostViewHolder(view: View, host: ItemList<*>, private val styleType: StyleType) : UgcViewHolder<Repost>(view, host, styleType) {

    private lateinit var contentPresenter: RepostContentPresenter

    override fun bindViews() {
        super.bindViews()
        contentPresenter = RepostContentPresenter(this, styleType)
    }

    override fun onBind(item: Repost?, newItem: Repost, position: Int) {
        super.onBind(item, newItem, position)
        contentPresenter.bind(newItem)
    }

    /**
     * The label appears only on a repost that has no content of its own. A repost with content
     * gets an empty label.
     */
    override fun getActionText(message: Repost) = if (message.hasContent()) "" else " 分享了"
}
