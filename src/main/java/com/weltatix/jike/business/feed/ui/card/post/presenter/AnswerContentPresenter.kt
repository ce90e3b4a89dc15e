/*
 * Renders one answer inside a feed card, filling the views bound from itemView and wiring their
 * taps. The constructor fixes the layout once from styleType and isStandalone. After that, bind
 * runs for each answer and stores it in currentAnswer, which the collapse provider and the detail
 * click read only when they are used. Vote results go to onActionDataChange. Standalone cards show
 * pictures and no question reference, while other cards show the question and cache a content
 * wrapper.
 */
package com.weltatix.jike.business.feed.ui.card.post.presenter

import com.weltatix.jike.business.feed.ui.card.showsTime
import com.weltatix.jike.business.feed.ui.card.canShowDetail
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.feed.ui.card.post.viewholder.AnswerViewHolder
import com.weltatix.jike.business.question.ui.presenter.AnswerVotePresenter
import com.weltatix.jike.business.question.ui.widget.FlowPictureLayout
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.global.ugcTimeStr
import com.weltatix.jike.view.widget.CollapseTextView
import com.weltatix.jike.view.widget.refer.MessageReferLayout
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class AnswerContentPresenter(
        private val viewHolder: AnswerViewHolder,
        private val styleType: StyleType,
        private val isStandalone: Boolean,
        private val onActionDataChange: (Answer) -> Unit
) {
    private val answerVotePresenter: AnswerVotePresenter
    /**
     * Null until the first bind; the lambdas set up in init read it when invoked, so they see the
     * most recently bound answer.
     */
    private var currentAnswer: Answer? = null
    /**
     * Cached wrapper, used only by non-standalone cards and replaced when a different answer is
     * bound.
     */
    private var answerContent: AnswerContent? = null
    @BindView(R.id.lay_msg_refer)
    lateinit var layMsgRefer: MessageReferLayout
    @BindView(R.id.lay_picture)
    lateinit var layPicture: FlowPictureLayout
    @BindView(R.id.ctv_content)
    lateinit var ctvContent: CollapseTextView
    @BindView(R.id.tv_view_detail_answer)
    lateinit var tvViewDetailAnswer: View
    @BindView(R.id.tv_bottom_time)
    lateinit var tvBottomTime: TextView
    @BindView(R.id.divider)
    lateinit var divider: View

    init {
        ButterKnife.bind(this, viewHolder.itemView)
        answerVotePresenter = object : AnswerVotePresenter(ContextUtils.getActivity(viewHolder.itemView.context)) {
            override fun onVoteResult(answer: Answer) {
                // Base handling runs first, and then the owner is told about the changed answer.
                super.onVoteResult(answer)
                onActionDataChange(answer)
            }
        }
        FullTextCollapsePresenter.bindCollapsible(ctvContent, { currentAnswer })
        tvViewDetailAnswer.takeIfVisible { styleType.canShowDetail }?.apply {
            // Detail mode keeps the text collapsed and drops its bottom margin; reassigning
            // layoutParams makes the view apply the new margin.
            ctvContent.pinCollapsed()
            val bottomParams = ctvContent.layoutParams as ViewGroup.MarginLayoutParams
            bottomParams.bottomMargin = 0
            ctvContent.layoutParams = bottomParams
            // Taps before the first bind do nothing, because currentAnswer is still null.
            RxView.clicks(tvViewDetailAnswer).subscribe { currentAnswer?.apply { Navigator.openAnswerDetail(tvViewDetailAnswer.context, id) } }
        }
        layMsgRefer.setVisibleOrGone { !isStandalone }

        ctvContent.useLightStyle()
        if (isStandalone) {
            divider.visibility = View.VISIBLE
            // A tap on a picture is forwarded as a click on the whole card.
            layPicture.onClickPic = { this@AnswerContentPresenter.viewHolder.itemView.performClick() }
            ctvContent.setTextSize(ResUtil.getDimensionPixelSize(R.dimen.text_16))
            ctvContent.setLineLimits(6, 3)
            val topParams = ctvContent.layoutParams as ViewGroup.MarginLayoutParams
            topParams.topMargin = ResUtil.getDimensionPixelSize(R.dimen.jike_list_common_margin)
            ctvContent.layoutParams = topParams
        }
    }


    fun bind(answer: Answer) {
        currentAnswer = answer
        if (!isStandalone) {
            // Only non-standalone cards fill the question reference, which init hides for
            // standalone cards.
            layMsgRefer.bind(answer.question as Message, answer.question.isDeleted)
        }
        val hasContent = answer.hasContent()
        val hasPictures = answer.hasPic()
        // The text view is kept for text or pictures; inside apply, the two-argument bind belongs
        // to the content view, not to this presenter.
        ctvContent.takeIfVisible { hasContent || hasPictures }?.apply {
            if (isStandalone) {
                // Standalone cards show at most the first three pictures, each by its middle-size
                // URL.
                layPicture.takeIfVisible { hasPictures }?.setData(answer.pictures.asSequence().map { it.preferMiddleUrl() }.take(3).toList())
            }
            // Reuse the content wrapper while the same answer stays bound
            bind(viewHolder.itemView, if (isStandalone) answer else answerContent?.takeIf { it.answer == answer }
                    ?: AnswerContent(answer).apply { answerContent = this@apply })
        }
        // Time is set only for styles whose showsTime holds, formatted for that style.
        tvBottomTime.takeIfVisible { styleType.showsTime }?.apply { text = answer.createdAt.ugcTimeStr(styleType) }
    }
}
