/*
 * Shows a horizontal row of message previews, one equally weighted cell per message, and rebuilds
 * the row on every setMessages call. For each message, bindMessage picks a background image from
 * the first picture, the link picture or the video cover. It also labels shared audio, video, GIF
 * or link content with an icon and text. The cell text comes from the message body or the link
 * title. Whether there is an image, and what text it has, decide dimming, line count and whether
 * the text sits at the top or bottom. Tapping a cell opens that message's comments.
 */
package com.weltatix.jike.business.main.explore.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.click.view.NightLinearLayout
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.DimImageView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class UserPostsLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NightLinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
    }

    fun setMessages(list: List<Message>) {
        // Old cells are removed first, so the row always matches list exactly. An empty list
        // leaves no cells.
        removeAllViews()
        list.forEach { addMessageView(it) }
    }

    private fun addMessageView(message: Message) {
        val view = ViewUtils.inflateAttached(context, R.layout.layout_topic_contributor_message, this)
        val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Equal weight gives each message the same share of the row. Every cell, including the
        // first, has a 5 dp start margin.
        lp.weight = 1f
        lp.marginStart = context.dip(5f)
        addView(view, lp)

        bindMessage(message, view)
    }

    private fun bindMessage(message: Message, view: View) {
        ViewDecorator.newCornerFill(R.color.jike_background_gray).setRadius(4f).applyTo(view)
        val ivBg = SystemUtil.findCachedView<DimImageView>(view, R.id.iv_bg)
        val tvContent = SystemUtil.findCachedView<TextView>(view, R.id.tv_content)

        // Only these three kinds of message get a background image. Plain text, audio, or a link
        // without a picture keep the gray fill.
        val isHeavyMsg = message.hasPic()
                || message.hasLinkPic()
                || message.hasOriginalVideo()
        ivBg.setVisibleOrGone {
            isHeavyMsg
        }
        if (isHeavyMsg) {
            // The order of checks sets the priority, so a message with both pictures and a link
            // picture shows its first picture.
            val url = when {
                message.hasPic() -> message.pictures[0].picUrl
                message.hasLinkPic() -> message.linkInfo.pictureUrl
                message.hasOriginalVideo() -> message.video.picUrl()
                else -> ""
            }
            RgGlideRequests.with(this).asBitmap().load(url).transform(RoundedCornerTransform(context)).into(ivBg)
            // White text is used over the image. Dark gray is used on the plain gray fill.
            tvContent.setTextColor(tvContent.context.color(R.color.white))
        } else {
            tvContent.setTextColor(tvContent.context.color(R.color.jike_text_dark_gray))
        }

        val vgMessageType = SystemUtil.findCachedView<View>(view, R.id.lay_message_type)
        val isGif = message.hasPic() && message.pictures[0].isGif
        // The badge is shown only when one of these is true. Otherwise takeIfVisible returns null
        // and the label and icon are not set.
        val hasMediaContent = message.hasAudio()
                || message.hasVideo()
                || message.hasLinkUrl()
                || isGif
        vgMessageType.takeIfVisible {
            hasMediaContent
        }?.also {
            // Label priority is audio, then video, then GIF, then link, so a GIF post that also
            // has a link url is labelled as a GIF.
            val (typeStr, resId) = when {
                message.hasAudio() -> {
                    "音乐" to R.drawable.ic_topic_user_share_music
                }
                message.hasVideo() -> {
                    "视频" to R.drawable.ic_topic_user_share_video
                }
                isGif -> {
                    "动图" to R.drawable.ic_topic_user_share_gif
                }
                else -> {
                    "链接" to R.drawable.ic_topic_user_share_link
                }
            }

            SystemUtil.findCachedView<TextView>(view, R.id.tv_type).apply {
                text = String.format("分享%s", typeStr)
            }

            SystemUtil.findCachedView<ImageView>(view, R.id.iv_icon).apply {
                setImageResource(resId)
            }
        }

        // Message text wins over the link title
        val messageContent = message.run {
            // Audio messages use the audio title and others use the link title. An empty title
            // falls back to the link source.
            val linkTitle = if (hasLinkInfo()) {
                when {
                    hasAudio() -> audio.title
                    else -> linkInfo.title
                }.let {
                    it.ifEmpty { linkInfo.source }
                }
            } else {
                ""
            }
            val contentText = if (!TextUtils.isEmpty(content)) {
                // Newlines become spaces so that several short lines share the maxLines limit.
                content.replace("\n".toRegex(), " ")
            } else {
                ""
            }

            when {
                contentText.isNotEmpty() -> contentText
                else -> linkTitle
            }
        }
        // The cell is not vivid only when an image is shown and there is text or a GIF. Example: a
        // picture with the text "hi" is dimmed, limited to 3 lines and aligned to the bottom. A
        // text-only message is vivid, allows 7 lines and is aligned to the top.
        val vivid = !(isHeavyMsg && (isGif || !TextUtils.isEmpty(messageContent)))
        ivBg.setDimEnabled(!vivid)
        tvContent.maxLines = if (vivid) {
            7
        } else {
            3
        }
        tvContent.layoutParams = (tvContent.layoutParams as RelativeLayout.LayoutParams).apply {
            if (vivid) {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            } else {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }
        }
        tvContent.text = messageContent

        // A tap on the cell opens the comments of the message it shows.
        RxView.clicks(view).subscribe {
            Navigator.openMessageComments(context, message)
        }
    }
}
