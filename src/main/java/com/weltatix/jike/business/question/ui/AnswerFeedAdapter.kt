/*
 * Sets up a single-type answer feed that pages 100 items at a time. createItemHolder builds each
 * row with a fresh AnswerCardCreator, which uses the answer item layout and AnswerHolderFactory.
 * Every holder it makes uses the common Q&A style and hides its actions. An empty list shows the
 * no-answers layout.
 */
package com.weltatix.jike.business.question.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.BaseCardBinder
import com.weltatix.jike.business.feed.ui.card.CompositeCardViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.AnswerViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.global.StyleType
import io.belvinor.jellow.R

/**
 * 回答动态的adapter
 */
open class AnswerFeedAdapter : FeedAdapter() {
    override fun getPageSize() = 100

    override fun isMultiType(): Boolean {
        return false
    }

    override fun createItemHolder(parent: ViewGroup): CompositeCardViewHolder {
        val binder = AnswerCardCreator(R.layout.list_item_answer, AnswerHolderFactory)
        return binder.createViewHolder(LayoutInflater.from(parent.context), parent, this)
    }

    override fun getEmptyView(container: ViewGroup): View = LayoutInflater.from(container.context)
            .inflate(R.layout.layout_no_answers, container, false)

    class AnswerCardCreator(layoutId: Int, creatorFunction: (View, ItemList<*>) -> AnswerViewHolder) :
            BaseCardBinder(layoutId, creatorFunction) {
        override fun shouldHideDivider(vh: CompositeCardViewHolder, position: Int): Boolean {
            // Only the row at position 1 hides its divider; position 0 and every later position
            // keep it.
            return position == 1
        }
    }

    /**
     * The factory is a stateless object passed as the binder's creator function. Each call returns
     * a new anonymous AnswerViewHolder.
     */
    private object AnswerHolderFactory : (View, ItemList<*>) -> AnswerViewHolder {
        override fun invoke(view: View, host: ItemList<*>): AnswerViewHolder {
            return object : AnswerViewHolder(view, host, StyleType.COMMON_QA) {
                override fun shouldHideAction(): Boolean = true
            }
        }
    }
}
