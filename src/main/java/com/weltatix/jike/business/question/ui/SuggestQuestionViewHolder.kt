/*
 * A list row that shows a suggested question's title and answer count and opens that question's
 * detail page when tapped.
 */
package com.weltatix.jike.business.question.ui

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView

import butterknife.BindView

import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull

import io.belvinor.jellow.R

class SuggestQuestionViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<Question>(itemView, host) {
    @BindView(R.id.tv_answer_count)
    lateinit var tvAnswerCount: TextView
    @BindView(R.id.tv_question)
    lateinit var tvQuestion: TextView

    init {
        // mapNonNull drops taps while no item is bound, so tapping an empty row does nothing.
        itemView.clicks()
                .mapNonNull { data }
                .subscribe { Navigator.openQuestionDetail(itemView.context, it.id) }
    }

    @SuppressLint("SetTextI18n")
    override fun onBind(question: Question?, item: Question, i: Int) {
        // An answerCount of 3 shows "3 个回答".
        tvAnswerCount.text = "${item.answerCount} 个回答"
        tvQuestion.text = item.title
    }
}
