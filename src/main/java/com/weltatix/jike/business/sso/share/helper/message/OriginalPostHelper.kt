/*
 * Builds the share payload for a post and opens the share dialog for it. shareOriginalPost binds
 * this helper to the dialog and derives one share link. It then writes a Weibo text and a plain
 * title with buildShareText, and picks images from the post's attached media. After building
 * ShareData, it hands the extras bundle to the onPrepareShare hook. Only then does it store a new
 * ShareEntryLayout in the inherited sharePresenter and call showShareDialog, so the presenter
 * exists before the dialog is shown.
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
import com.weltatix.jike.business.sso.share.wmp.WmpShareFactory
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.OriginalPost

import io.belvinor.jellow.R

import java.util.Locale

open class OriginalPostHelper : AbsHelper() {

    /*
     * 分享小动态
     */
    fun shareOriginalPost(activity: Activity, view: Dialog, originalPost: OriginalPost) {
        // The binding targets the given dialog, so callers must pass the dialog that hosts the
        // share views.
        ButterKnife.bind(this, view)

        val user = originalPost.user
        val shareLink = AbsHelper.shareLinkForMessage(originalPost)
        // Weibo text is the Weibo variant of the share text, a space, the Weibo source for the
        // link, then the via string, which is joined with no separator.
        val weiboContent = "%s %s%s".format(Locale.CHINA, buildShareText(originalPost, true),
                AbsHelper.appendWeiboSource(shareLink), ResUtil.getString(R.string.via_jike))

        val data = ShareData.newBuilder("ORIGINAL_POST")
                .withContentId(originalPost.id)
                .withWeiboContent(weiboContent)

        // Only the first matching branch runs, in the order video, audio, pictures, link picture.
        // If none match, no pictures or thumbnail are set here.
        when {
            originalPost.hasVideo() -> {
                data.withPictures(listOf(originalPost.video.picUrl()))
                        .withThumbUrl(originalPost.video.thumbnailPicUrl())
                        .withShareStyle(R.drawable.ic_personaltab_activity_video_play)
            }
            originalPost.hasAudio() -> {
                data.withPictures(listOf(originalPost.audio.picUrl()))
                        .withThumbUrl(originalPost.audio.thumbnailPicUrl())
                        .withShareStyle(R.drawable.ic_personaltab_activity_audio_play)
            }
            originalPost.hasPic() -> {
                // Shares the watermarked picture list but takes its thumbnail from the first raw
                // picture.
                data.withPictures(originalPost.pictureWaterMarkUrls)
                        .withThumbUrl(originalPost.pictures[0].preferThumbnailUrl())
            }
            originalPost.hasLinkPic() -> {
                data.withPictures(listOf(originalPost.linkInfo.pictureUrl))
                        .withThumbUrl(originalPost.linkInfo.pictureUrl)
            }
        }

        // The avatar goes through withThumbUrlIfDefault, so a thumbnail chosen in the media branch
        // above is meant to win over it.
        if (null != user.avatarImage) {
            data.withThumbUrlIfDefault(user.avatarImage!!.preferThumbnailUrl())
        }

        // Title and moment title use the non-Weibo variant, which has no trailing arrow or
        // attribution prefix.
        val title = buildShareText(originalPost, false)
        val shareData = data.withTitle(title)
                .withMomentTitle(title)
                .withContent(AbsHelper.sloganSentence)
                .withTargetUrl(shareLink)
                .withMessage(originalPost)
                .withNeoData(originalPost)
                .withExtra("option_mini_program_share_holder_observable", WmpShareFactory.fromOriginalPost(originalPost))
                .build()

        // The default hook ignores the bundle, but the class is open so subclasses can inspect the
        // extras before the presenter is built.
        onPrepareShare(shareData.getExtrasBundle())

        sharePresenter = ShareEntryLayout(ShareMenu.Session(activity, shareData)
                .forPersonalUpdateCard()
                .viewMethodMap)

        showShareDialog(activity, view, shareData)
    }

    override fun onPrepareShare(bundle: Bundle) {
        // do nothing
    }

    companion object {
        /**
         * Non-empty post content wins. For Weibo, the content is prefixed with the user's screen
         * name and wrapped in corner brackets; otherwise it is returned as is. Empty content falls
         * back to media-based text in the order video, audio, link info, pictures, which differs
         * from the image order in shareOriginalPost. For example, a post with empty content and
         * only pictures gets "来看看" plus the name plus "分享的图片".
         */
        private fun buildShareText(post: OriginalPost,
                                   isWeibo: Boolean): String {
            var shareText: String? = null
            // 优先使用动态的文字内容，为空时按附带的媒体类型生成
            val content = if (post.content.isEmpty()) null else post.content
            if (null != content) {
                shareText = if (isWeibo) post.user.screenName() + "\u53D1\u5E03\u4E86\u52A8\u6001:\u300C" + content + '\u300D' else content
            }
            if (null == shareText) {
                if (post.hasVideo()) {
                    shareText = "来看看" + post.user.screenName() + if (isWeibo) "分享的视频\uD83D\uDC49 " else "分享的视频"
                } else if (post.hasAudio()) {
                    shareText = "来听听" + post.user.screenName() + if (isWeibo) "分享的音乐\uD83D\uDC49\u300C" + post.audio.title + '-' + post.audio.author + '\u300D' else "分享的「" + post.audio.title + '\u300D'
                } else if (post.hasLinkInfo()) {
                    shareText = "来看看" + post.user.screenName() + (if (isWeibo) "分享的文章\uD83D\uDC49「" else "分享的「") + post.linkInfo.title + '\u300D'
                } else if (post.hasPic()) {
                    shareText = "来看看" + post.user.screenName() + if (isWeibo) "分享的图片\uD83D\uDC49" else "分享的图片"
                } else {
                    // The error is reported, not thrown, so sharing continues with an empty text.
                    Logger.getInstance().report(IllegalStateException("Should not run here"))
                    shareText = ""
                }
            }
            return shareText
        }
    }
}
