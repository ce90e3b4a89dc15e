/*
 * Builds the share payload for a question and opens the share dialog, following the same sequence
 * as the post helper. The Weibo text is made from the asker's screen name, the title in corner
 * brackets, the link source and the via string. The content line names the question's topic.
 * Images come from the question's pictures when present, otherwise from the avatar. The built
 * data's extras reach onPrepareShare before the presenter is stored and the dialog shown.
 */
package com.weltatix.jike.business.sso.share.helper.message

import android.app.Activity
import android.app.Dialog
import android.os.Bundle

import butterknife.ButterKnife

import com.weltatix.jike.business.sso.ShareEntryLayout
import com.weltatix.jike.business.sso.ShareMenu
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.business.sso.share.wmp.post.QuestionShare
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.Question

import io.belvinor.jellow.R

open class QuestionHelper : AbsHelper() {

    /*
     * 分享问题
     */
    fun shareQuestion(activity: Activity, view: Dialog, question: Question) {
        ButterKnife.bind(this, view)

        val user = question.user
        val shareLink = shareLinkForMessage(question)
        val title = question.title

        // Weibo text example: a title of Q gives the screen name, "提了问题:「Q」", a space, then the
        // source and via strings.
        val shareData = ShareData.newBuilder("QUESTION").withContentId(question.id)
                .withWeiboContent(StringBuilder(user.screenName()).append("提了问题:")
                        .append(String.format("「%s」", question.title)).append(" ")
                        .append(AbsHelper.appendWeiboSource(shareLink))
                        .append(ResUtil.getString(R.string.via_jike))
                        .toString())
                .withTitle(title)
                .withMomentTitle(title)
                .withContent(String.format("来自「%s」", question.topic.content))
                .withTargetUrl(shareLink)
                .withMessage(question)
                .withNeoData(question)
                .withExtra("option_mini_program_share_holder_observable", QuestionShare(question).buildShareContent())
                .let {
                    // With pictures, the thumbnail is the first picture's preferred thumbnail,
                    // while the shared list uses watermarked URLs.
                    if (question.hasPic()) {
                        val thumbUrl = question.pictures[0].preferThumbnailUrl()
                        it.withPictures(question.pictureWaterMarkUrls).withThumbUrl(thumbUrl)
                    } else {
                        // Without pictures, the full avatar URL is used if there is one; with no
                        // avatar, the builder passes through with no thumbnail.
                        val thumbUrl = question.user.avatarImage?.picUrl
                        if (thumbUrl != null) it.withThumbUrl(thumbUrl)
                        else it
                    }
                }
                .build()

        // The default hook does nothing; subclasses may override it to read the extras.
        onPrepareShare(shareData.getExtrasBundle())

        sharePresenter = ShareEntryLayout(ShareMenu.Session(activity, shareData)
                .forPersonalUpdateCard()
                .viewMethodMap)

        showShareDialog(activity, view, shareData)
    }

    override fun onPrepareShare(bundle: Bundle) {
        // do nothing
    }
}
