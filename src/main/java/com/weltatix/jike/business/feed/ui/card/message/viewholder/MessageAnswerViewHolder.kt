/*
 * Feed card for an answer that adds the answer body, a link to the answered question and vote
 * handling on top of the shared message card. The vote presenter reports each result back into the
 * action bar. The action bar's callback opens vote details for the bound answer.
 */
package com.weltatix.jike.business.feed.ui.card.message.viewholder

import android.view.View
import butterknife.BindView
import com.weltatix.jike.business.feed.ui.card.CardActionFactory
import com.weltatix.jike.business.feed.ui.card.action.AnswerAbility
import com.weltatix.jike.business.feed.ui.card.message.presenter.MessageContentPresenter
import com.weltatix.jike.business.feed.ui.widget.LinkInfoLayout
import com.weltatix.jike.business.question.ui.presenter.AnswerVotePresenter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.view.widget.action.ActionLayoutStub
import io.belvinor.jellow.R

open class MessageAnswerViewHolder(itemView: View, host: ItemList<*>) : AbsMessageViewHolder<Answer>(itemView, host) {

    @BindView(R.id.layLinkInfo)
    lateinit var layLinkInfo: LinkInfoLayout

    private lateinit var contentPresenter: MessageContentPresenter<Answer>
    private lateinit var votePresenter: AnswerVotePresenter

    override fun bindViews() {
        super.bindViews()
        contentPresenter = MessageContentPresenter(this, isCompact)
        // After a vote, the action bar is rebuilt from the returned answer so it shows the updated
        // state.
        votePresenter = object : AnswerVotePresenter(ContextUtils.getActivity(itemView.context)) {
            override fun onVoteResult(answer: Answer) {
                super.onVoteResult(answer)
                layAction.setData(AnswerAbility(answer))
            }
        }
    }

    override fun onBind(oldItem: Answer?, item: Answer, position: Int) {
        super.onBind(oldItem, item, position)
        contentPresenter.bind(item)
        val question = item.question
        // Tapping the link opens the question by the answer's questionId, not by the answer's own
        // id.
        layLinkInfo.bindQuestion(question) {
            Navigator.openQuestionDetail(itemView.context, item.questionId)
        }
    }

    override fun createActionConfig(): ActionLayoutStub.ActionHost? {
        return CardActionFactory.createAnswerActionLayout(this) {
            // This lambda reads votePresenter, which is assigned only after super.bindViews has
            // returned. hasData() guards against taps made before any answer is bound.
            if (hasData()) {
                votePresenter.showVoteDetail(ViewUtils.getVisibleRect(layAction), data)
            }
        }
    }

    override fun createActionData(item: Answer): AnswerAbility {
        return AnswerAbility(item)
    }
}
