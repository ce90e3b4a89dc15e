/*
 * Feed card for a Question, with a QuestionContentPresenter binding the body on top of the shared
 * UGC header and actions.
 */
package com.weltatix.jike.business.feed.ui.card.post.viewholder

import android.view.View
import com.weltatix.jike.business.feed.ui.card.post.presenter.QuestionContentPresenter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.StyleType

open class QuestionViewHolder(qView: View, host: ItemList<*>, private val styleType: StyleType) : UgcViewHolder<Question>(qView, host, styleType) {

    private lateinit var contentPresenter: QuestionContentPresenter

    override fun bindViews() {
        super.bindViews()
        contentPresenter = QuestionContentPresenter(this, styleType)
    }

    override fun onBind(item: Question?, newItem: Question, position: Int) {
        super.onBind(item, newItem, position)
        contentPresenter.bind(newItem)
    }

    /**
     * Unlike the answer and repost holders, this label is fixed: every question card gets it,
     * whatever the message.
     */
    override fun getActionText(message: Question): String {
        return " 提了问题"
    }

}
