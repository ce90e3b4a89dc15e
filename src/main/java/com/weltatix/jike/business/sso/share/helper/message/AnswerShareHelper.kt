/*
 * Builds the share payload for an answer and opens the share dialog. It first binds the dialog's
 * views to this helper, then builds the ShareData: Weibo text made of the author's screen name,
 * the question title in corner brackets, the source link and the via-app string, plus titles,
 * content and target URL. A mini-program card is attached only when the answer has text or a
 * picture. The presenter is then set from the personal-update card menu, and the dialog is shown
 * last.
 */
package com.weltatix.jike.business.sso.share.helper.message

import android.app.Activity
import android.app.Dialog
import butterknife.ButterKnife
import com.weltatix.jike.business.sso.ShareEntryLayout
import com.weltatix.jike.business.sso.ShareMenu
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.business.sso.share.wmp.post.AnswerPicShare
import com.weltatix.jike.business.sso.share.wmp.post.AnswerTextShare
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.Answer
import io.belvinor.jellow.R

class AnswerShareHelper : AbsHelper() {
    fun shareAnswer(activity: Activity, view: Dialog, answer: Answer) {
        ButterKnife.bind(this, view)
        val user = answer.user
        val shareLink = shareLinkForMessage(answer)
        val shareTitle = answer.question.title
        val shareData = ShareData.CREATOR
                .newBuilder("ANSWER")
                .withContentId(answer.id)
                .withWeiboContent(
                        StringBuilder(user.screenName())
                                .append("回答了问题:")
                                .append(String.format("「%s」", answer
                                        .question
                                        .title))
                                .append(" ")
                                .append(appendWeiboSource(shareLink))
                                .append(ResUtil.getString(R.string.via_jike)).toString()
                )
                .withTitle(shareTitle)
                .withMomentTitle(shareTitle)
                .withContent(String.format("「%s」的回答", answer.user.screenName()))
                .withTargetUrl(shareLink)
                .withMessage(answer)
                .withNeoData(answer)
                .apply {
                    // Only the first matching branch runs, so an answer with both text and a
                    // picture gets the text card. An answer with neither gets no mini-program
                    // extra.
                    when {
                        answer.hasContent() -> {
                            val card = AnswerTextShare(answer)
                            // If buildShareContent returns null, the extra is left out instead of
                            // storing a null.
                            card.buildShareContent()?.let { withExtra("option_mini_program_share_holder_observable", it) }
                        }
                        answer.hasPic() -> {
                            val card = AnswerPicShare(answer)
                            card.buildShareContent()?.let { withExtra("option_mini_program_share_holder_observable", it) }
                        }
                    }
                }
                .build()

        // Set before showShareDialog so the menu entries exist when the dialog is displayed.
        sharePresenter = ShareEntryLayout(ShareMenu.Session(activity, shareData).forPersonalUpdateCard().viewMethodMap)

        showShareDialog(activity, view, shareData)
    }
}
