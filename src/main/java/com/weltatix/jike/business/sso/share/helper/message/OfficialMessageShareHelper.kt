/*
 * Turns an official message into ShareData and shows the share dialog with message-card menu
 * entries. buildShareParams runs two chains of choices. The first picks the thumbnail and
 * pictures: the message's own pictures first, then its link picture, then the topic's thumbnail.
 * The second picks the Weibo text prefix and media type from video or audio. Because the video
 * branch runs later, its thumbnail replaces any set by the first chain. The mini-program extra is
 * always attached here, unlike the answer helper, where it is conditional.
 */
package com.weltatix.jike.business.sso.share.helper.message

import android.app.Activity
import android.app.Dialog
import android.text.TextUtils
import butterknife.ButterKnife
import com.weltatix.jike.business.sso.ShareEntryLayout
import com.weltatix.jike.business.sso.ShareMenu
import com.weltatix.jike.business.sso.share.ShareData
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.business.sso.share.wmp.WmpShareFactory
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import io.belvinor.jellow.R
import java.util.Collections

class OfficialMessageShareHelper : AbsHelper() {
    /**
     * Steps run in order: bind views, build the data, create the presenter from it, then show the
     * dialog.
     */
    fun shareOfficialMessage(activity: Activity, view: Dialog, message: OfficialMessage) {
        ButterKnife.bind(this, view)
        val shareData = buildShareParams(message)
        sharePresenter = ShareEntryLayout(ShareMenu.Session(activity, shareData).forMessageCard().viewMethodMap)
        showShareDialog(activity, view, shareData)
    }

    private fun buildShareParams(message: OfficialMessage): ShareData {
        val shareLink: String = shareLinkForMessage(message)
        val shareData = ShareData.CREATOR
                .newBuilder("OFFICIAL_MESSAGE")
                .withContentId(message.id)
                .withTitle(message.topic.content)
                .withContent(message.content)
                .withTargetUrl(shareLink)

        // Only one branch applies. A message with both pictures and a link picture shares only its
        // pictures.
        when {
            message.hasPic() -> {
                val imageList: MutableList<String> = ArrayList(message.pictures.size)
                // Each picture adds its watermarked URL, and only index 0 also sets the thumbnail.
                // For example, 3 pictures give the first one's thumbnail and a list of 3 URLs.
                message.pictures.indices.forEach {
                    if (it == 0) {
                        shareData.withThumbUrl(message.pictures[it].preferThumbnailUrl())
                    }
                    imageList.add(message.pictures[it].preferWaterMarkPicUrl())
                }
                shareData.withPictures(imageList)
            }
            message.hasLinkPic() -> with(shareData) {
                withThumbUrl(message.linkInfo.pictureUrl)
                withPictures(Collections.singletonList(message.linkInfo.pictureUrl))
            }
            // Reached only when there are no pictures of either kind. If the topic thumbnail is
            // empty, no thumbnail is set.
            !TextUtils.isEmpty(message.topic.preferThumbnailUrl()) -> shareData.withThumbUrl(message.topic.preferThumbnailUrl())
        }

        val weiboContentSb = StringBuilder()
        val viaJikeStr = ResUtil.getString(R.string.via_jike)

        // Video is checked before audio. Messages with neither get the plain content, link and via
        // string, with no prefix.
        when {
            message.hasVideo() -> {
                weiboContentSb.apply {
                    append("分享视频: ")
                    append(message.content)
                    append(" ")
                    append(appendWeiboSource(shareLink))
                    append(viaJikeStr)
                }
                // Relies on video being non-null whenever hasVideo() is true. This thumbnail
                // overrides any chosen above.
                val url = message.video!!.thumbnailPicUrl()
                shareData.withThumbUrl(url).withMediaType("MEDIA_TYPE_VIDEO")
            }
            message.hasAudio() -> {
                weiboContentSb.apply {
                    append("分享音乐: ")
                    append(message.content)
                    append(" ")
                    append(appendWeiboSource(shareLink))
                    append(viaJikeStr)
                }
                shareData.withAudio(message.audio).withMediaType("MEDIA_TYPE_AUDIO")
            }
            else -> weiboContentSb.apply {
                append(message.content)
                append(" ")
                append(appendWeiboSource(shareLink))
                append(viaJikeStr)
            }
        }
        val weiboContent = weiboContentSb.toString()
        return shareData
                .withWeiboContent(weiboContent)
                .withMomentTitle(message.content)
                .withMessage(message)
                .withNeoData(message)
                .withExtra("option_mini_program_share_holder_observable", WmpShareFactory.fromOfficialMessage(message))
                .build()
    }
}
