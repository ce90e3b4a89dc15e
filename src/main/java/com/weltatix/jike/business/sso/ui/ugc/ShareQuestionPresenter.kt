/*
 * Fills the question part of a share card for either a Question or an Answer, taking the answer's
 * question in the latter case. A bare question with content shows its text and, when present, its
 * first picture with rounded corners. An answer hides that block and instead enlarges the question
 * icon and title. The QR block's top margin is then chosen from the content above it, and the QR
 * title shows the question's answer count.
 */
package com.weltatix.jike.business.sso.ui.ugc

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class ShareQuestionPresenter(activity: RgGenericActivity<*>) : UgcSharePresenter(activity) {

    @BindView(R.id.lay_question_content)
    lateinit var layQuestionContent: View
    @BindView(R.id.tv_question_title)
    lateinit var tvQuestionTitle: TextView
    @BindView(R.id.tv_question_content)
    lateinit var tvQuestionContent: TextView
    @BindView(R.id.iv_question_icon)
    lateinit var ivQuestionIcon: View
    @BindView(R.id.iv_question_pic)
    lateinit var ivQuestionPic: ImageView

    @BindView(R.id.lay_qr)
    lateinit var layQr: View
    @BindView(R.id.tv_qr_title)
    lateinit var tvQrTitle: TextView

    override fun bind(ugcMessage: UgcMessage) {
        // A message that is neither a Question nor an Answer fails the second cast with a
        // ClassCastException.
        val question: Question = ugcMessage as? Question ?: (ugcMessage as Answer).question

        val isAnswer = ugcMessage is Answer

        // Content shows only for a bare question; an Answer whose question has content still hides
        // the block.
        val showQuestionContent = question.hasContent() && !isAnswer
        tvQuestionTitle.text = question.title
        // Text and picture are set only on a non-null takeIfVisible result, so a hidden block
        // skips both, including the picture load.
        layQuestionContent.takeIfVisible { showQuestionContent }?.let {
            tvQuestionContent.text = question.content

            ivQuestionPic.takeIfVisible {
                question.hasPic()
            }?.let {
                RgGlideRequests.with(activity)
                        .asBitmap()
                        .load(question.pictures[0].picUrl)
                        .transform(RoundedCornerTransform(activity))
                        .into(it)
            }
        }
        if (isAnswer) {
            updateIconSize()
        }
        updateQrMargin(isAnswer || question.hasContent())

        tvQrTitle.setVisibleOrGone { true }
        // With answerCount 3 this reads 已有 3 条回答.
        tvQrTitle.text = String.format("已有 %d 条回答", question.answerCount)
    }

    /**
     * Makes the question icon 25 dp square by editing its layout params in place. It also sets the
     * title size in raw pixels from the text_18 dimension, so no second scaling is applied.
     */
    private fun updateIconSize() {
        val iconSize = ivQuestionIcon.context.dip(25f)
        val iconParams = ivQuestionIcon.layoutParams
        iconParams.height = iconSize
        iconParams.width = iconSize

        tvQuestionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimensionPixelSize(R.dimen.text_18).toFloat())
    }

    /**
     * The top margin is 65 dp when an answer or question content sits above the QR block,
     * otherwise 90 dp; a bare question without content gets 90 dp.
     */
    private fun updateQrMargin(hasContent: Boolean) {
        val lp = layQr.layoutParams as ViewGroup.MarginLayoutParams
        val marginTop = layQr.context.dip(if (hasContent) 65f else 90f)
        lp.topMargin = marginTop
    }
}
