/*
 * Binds a Question into a QuestionViewHolder's topic tag, question reference and time views. The
 * constructor binds the views and registers the topic click handler once. bind() then fills the
 * views for each question, and StyleType decides whether the topic and time are shown.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter

import com.weltatix.jike.business.feed.ui.card.showTopic
import com.weltatix.jike.business.feed.ui.card.showTime
import io.belvinor.jellow.R

import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.business.feed.ui.card.post.viewholder.QuestionViewHolder
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.ugcTimeStr
import com.weltatix.jike.view.widget.refer.QuestionReferLayout
import io.belvinor.android.sdk.core.view.takeIfVisible

class QuestionContentPresenter(vh: QuestionViewHolder, styleType: StyleType) {
    @BindView(R.id.lay_topic_tag)
    lateinit var layTopicTag: TopicTagLayout
    @BindView(R.id.lay_question_refer)
    lateinit var layQuestionRefer: QuestionReferLayout
    @BindView(R.id.tv_bottom_time)
    lateinit var tvBottomTime: TextView

    private val viewHolder: QuestionViewHolder
    private val styleType: StyleType
    private var question: Question? = null

    init {
        this.viewHolder = vh
        this.styleType = styleType
        // This must run before layTopicTag is used just below, since the @BindView fields are
        // lateinit.
        ButterKnife.bind(this, viewHolder.itemView)

        layTopicTag.setClickCallback {
            Navigator.openTopic(layTopicTag.context, it)
            // The click is tracked against viewHolder.data, not the question stored by bind().
            ServiceHub.statService.trackClick(viewHolder.data, "view_topic")
        }
    }

    fun getTopicTagLayout(): TopicTagLayout {
        return layTopicTag
    }

    fun bind(question: Question) {
        this.question = question

        // The topic tag gets its data only when the style shows topics.
        layTopicTag.takeIfVisible { styleType.showTopic() }?.setData(question.topic)

        // The reference is bound on every call, with no style check, and question.isDeleted is
        // passed along with the question.
        layQuestionRefer.bindQuestion(question, question.isDeleted)

        // The time text is set only when the style shows time, using the same StyleType to format
        // createdAt.
        tvBottomTime.takeIfVisible { styleType.showTime() }?.apply {
            text = question.createdAt.ugcTimeStr(styleType)
        }
    }
}
