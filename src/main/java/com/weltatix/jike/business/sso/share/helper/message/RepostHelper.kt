package com.weltatix.jike.business.sso.share.helper.message

import android.app.Activity
import android.app.Dialog
import butterknife.ButterKnife
import com.weltatix.jike.business.sso.ShareEntryLayout
import com.weltatix.jike.business.sso.ShareMenu
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.business.sso.share.wmp.post.RepostShare
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.Answer
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.type.message.Repost
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.ui.image.AvatarLoader
import io.belvinor.jellow.R
import java.util.Locale

class RepostHelper : AbsHelper() {

    /**
     * Builds share data for a repost and opens the share dialog. The branch is chosen by the
     * repost's target: official messages, then questions, then answers, then any other UgcMessage.
     * For any other target the method returns before anything is built or shown. Each branch must
     * assign linkPage, because the code after the branches uses it as the target URL.
     */
    fun shareRepost(activity: Activity, view: Dialog, repost: Repost) {
        // Binds this helper's view fields to the dialog first, since showShareDialog at the end
        // works with the same dialog.
        ButterKnife.bind(this, view)

        // The builder is tagged "REPOST" and keyed by the repost id, and every branch below adds
        // its weibo text, titles and content onto this one builder.
        val shareBuilder = ShareData.newBuilder("REPOST")
                .withContentId(repost.id)
        val linkPage: String
        // For official targets the link is the repost itself when the repost has its own text.
        // Otherwise it is the target's link, or an empty string when the target is deleted.
        if (Message.isOfficial(repost.targetType)) {
            val weiboBuilder = StringBuilder()
            weiboBuilder.append(repost.user.screenName())
            // Read once so the weibo text, pictures, thumbnail and title steps below all agree on
            // whether the target may be read.
            val targetDeleted = repost.isTargetDeleted
            linkPage = if (repost.hasContent()) {
                weiboBuilder.append("发布了动态: ").append(repost.content).append(" ")
                AbsHelper.shareLinkForMessage(repost)
            } else {
                weiboBuilder.append("分享了消息: ")
                if (!targetDeleted) {
                    weiboBuilder.append(repost.target.content).append(" ")
                    AbsHelper.shareLinkForMessage(repost.target)
                } else ""
            }
            // The weibo text is built as screen name, prefix, content, then the source link for
            // linkPage, then the via_jike string resource.
            weiboBuilder.append(AbsHelper.appendWeiboSource(linkPage)).append(ResUtil.getString(R.string.via_jike))
            shareBuilder.withWeiboContent(weiboBuilder.toString())
            // Pictures, the topic line and the thumbnail all come from the target, so all of them
            // are skipped when the target is deleted.
            if (!targetDeleted) {
                if (repost.target.hasPic()) {
                    val urls = repost.target.pictureWaterMarkUrls
                    shareBuilder.withPictures(urls)
                }
                // The thumbnail prefers the target's first picture and falls back to the topic's
                // thumbnail when the target has no pictures.
                shareBuilder.withContent(String.format(Locale.CHINA, "来自「%s」", repost.target.topic.content))
                        .withThumbUrl(if (repost.target.hasPic())
                            repost.target.pictures[0].preferThumbnailUrl()
                        else repost.target.topic.preferThumbnailUrl())
            }

            // The title is the repost's own text when present; otherwise it is the sharer's name
            // with the target's text in corner brackets.
            val title = if (repost.hasContent()) {
                String.format(Locale.CHINA, "%s", repost.content)
            } else {
                if (!targetDeleted)
                    String.format(Locale.CHINA,
                            repost.user.screenName() + "分享了消息:「%s」",
                            repost.target.content)
                else String.format(Locale.CHINA, "%s", repost.content)
            }
            // The same string is used for both the title and the moment title.
            shareBuilder.withTitle(title).withMomentTitle(title)
        } else if ("QUESTION" == repost.targetType) {
            val weiboBuilder = StringBuilder()
            val hasContent = repost.hasContent()
            val isDeleted = repost.target.isDeleted
            var weiboStr: String
            if (hasContent || isDeleted) {
                weiboStr = String.format("%s发布了动态: 「%s」", repost.user.screenName(), repost.getContent())
                linkPage = AbsHelper.shareLinkForMessage(repost)
            } else {
                weiboStr = String.format("%s分享了问题: 「%s」", repost.user.screenName(), (repost.target as Question).title)
                linkPage = AbsHelper.shareLinkForMessage(repost.target)
            }
            weiboBuilder.append(weiboStr).append(AbsHelper.appendWeiboSource(linkPage)).append(ResUtil.getString(R.string.via_jike))
            shareBuilder.withWeiboContent(weiboBuilder.toString())

            val title = if (hasContent || isDeleted)
                repost.getContent()
            else
                (repost.target as Question).title
            val content: String

            // The content names the question's author when the repost has text, or the question's
            // topic when it has none. A deleted question gets the slogan sentence instead.
            if (!isDeleted) {
                content = if (hasContent)
                    String.format("%s 的问题", (repost.target as Question).user.screenName())
                else
                    String.format("来自「%s」", (repost.target as Question).topic.content)
            } else {
                content = AbsHelper.sloganSentence
            }

            shareBuilder.withTitle(title).withMomentTitle(title).withContent(content)
        } else if ("ANSWER" == repost.targetType) {
            val weiboBuilder = StringBuilder()
            val hasContent = repost.hasContent()
            val isDeleted = repost.target.isDeleted
            var weiboStr: String
            if (hasContent || isDeleted) {
                weiboStr = String.format("%s发布了动态: 「%s」", repost.user.screenName(), repost.getContent())
                linkPage = AbsHelper.shareLinkForMessage(repost)
            } else {
                weiboStr = String.format("%s分享了回答: 「%s」", repost.user.screenName(), (repost.target as Answer).question.title)
                linkPage = AbsHelper.shareLinkForMessage(repost.target)
            }
            weiboBuilder.append(weiboStr).append(AbsHelper.appendWeiboSource(linkPage)).append(ResUtil.getString(R.string.via_jike))
            shareBuilder.withWeiboContent(weiboBuilder.toString())

            val title = if (hasContent || isDeleted)
                repost.getContent()
            else {
                (repost.target as Answer).question.title
            }

            val content = if (isDeleted) AbsHelper.sloganSentence else String.format("%s 的回答", (repost.target as Answer).user.screenName())


            shareBuilder.withTitle(title).withMomentTitle(title).withContent(content)
        } else if (repost.target is UgcMessage) {

            linkPage = AbsHelper.shareLinkForMessage(repost)
            val me = repost.user
            val ugcUser = (repost.target as UgcMessage).user
            //微博内容
            if (repost.hasContent()) {
                // With repost text, the weibo text, title and moment title all read "name:「text」",
                // and the weibo text adds the link and the via_jike suffix.
                shareBuilder.withWeiboContent(String.format("%s:「%s」 %s%s", me.screenName(), repost.content, AbsHelper.appendWeiboSource(linkPage), ResUtil.getString(R.string.via_jike)))
                        .withTitle(String.format("%s:「%s」", me.screenName(), repost.content))
                        .withMomentTitle(String.format("%s:「%s」", me.screenName(), repost.content))
            } else {
                // When the reshared author is known, for example "Bob", this becomes "Bob的" so the
                // title names whose post was shared. With a null user the phrase simply omits the
                // name.
                val reSharedPlayerName = if (ugcUser != null) ugcUser.screenName() + "的" else ""
                val recommendTitle = String.format("%s分享了%s动态", me.screenName(), reSharedPlayerName)
                shareBuilder.withWeiboContent(String.format("%s %s%s", recommendTitle, AbsHelper.appendWeiboSource(linkPage), ResUtil.getString(R.string.via_jike)))
                        .withTitle(recommendTitle)
                        .withMomentTitle(recommendTitle)
            }

            // The avatar image is read only after AvatarLoader.hasThumbnail accepts the sharer;
            // otherwise no thumbnail is set.
            if (AvatarLoader.hasThumbnail(me)) {
                shareBuilder.withThumbUrl(me.avatarImage!!.preferThumbnailUrl())
            }
            shareBuilder.withContent(AbsHelper.sloganSentence)
        } else {
            // Unsupported target types leave here, without building data or showing any dialog.
            return
        }
        // In this shared tail, linkPage becomes the target URL and the repost is attached as both
        // message and neo data. The mini-program content built by RepostShare goes in under the
        // extra key "option_mini_program_share_holder_observable".
        val shareData = shareBuilder.withTargetUrl(linkPage)
                .withMessage(repost)
                .withNeoData(repost)
                .withExtra("option_mini_program_share_holder_observable", RepostShare(repost).buildShareContent())
                .build()
        // sharePresenter is replaced on every call with an entry layout built from the
        // personal-update-card menu for this share data.
        sharePresenter = ShareEntryLayout(ShareMenu.Session(activity, shareData)
                .forPersonalUpdateCard()
                .viewMethodMap)
        // The dialog is shown last, once both shareData and sharePresenter are in place.
        showShareDialog(activity, view, shareData)
    }
}
