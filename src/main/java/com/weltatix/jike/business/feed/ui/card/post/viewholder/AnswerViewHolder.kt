/*
 * Feed card for an Answer: the base holder binds the shared UGC header and actions, and an
 * AnswerContentPresenter binds the answer body.
 */
package com.weltatix.jike.business.feed.ui.card.post.viewholder

import android.view.View
import com.weltatix.jike.business.feed.ui.card.post.presenter.AnswerContentPresenter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.global.StyleType

open class AnswerViewHolder(view: View, host: ItemList<*>, private val styleType: StyleType) : UgcViewHolder<Answer>(view, host, styleType) {

    private lateinit var contentPresenter: AnswerContentPresenter

    override fun bindViews() {
        super.bindViews()
        contentPresenter = AnswerContentPresenter(this, styleType, shouldHideAction()) {}
    }

    override fun onBind(item: Answer?, newItem: Answer, position: Int) {
        super.onBind(item, newItem, position)
        contentPresenter.bind(newItem)
    }

    /**
     * The label is blank whenever shouldHideAction is true, which is the same flag handed to the
     * content presenter.
     */
    override fun getActionText(message: Answer) = if (shouldHideAction()) "" else " 回答了问题"


    /**
     * Subclasses return true to hide the action label.
     */
    protected open fun shouldHideAction() = false
}
