/*
 * Fills the multimedia area of the share card for posts with pictures, video or audio. bind
 * decides which parts apply and passes audio to a nested ShareUgcMusicPresenter. It sends
 * pictures, or a video cover URL, to the callback registered through setPicturesCallback, then
 * fills the text and time and shifts the POI block's margins. The callback has to be set before
 * bind, or the pictures are silently dropped. isMultimediaShown becomes true only after a bind
 * that showed some media and is never reset; the activity reads it to skip its other content
 * presenters.
 */
package com.weltatix.jike.business.sso.ui.ugc

import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import butterknife.BindView

import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.UgcMessage
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.ui.activity.RgGenericActivity
import com.weltatix.jike.widget.view.CropImageView

import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

import java.util.Locale

class ShareUgcMultimediaPresenter(activity: RgGenericActivity<*>) : UgcSharePresenter(activity) {

    @BindView(R.id.lay_poi)
    lateinit var layPoi: View

    @BindView(R.id.lay_multimedia)
    lateinit var layMultimedia: View

    @BindView(R.id.tv_multimedia_content)
    lateinit var tvMultimediaContent: TextView

    @BindView(R.id.lay_video_container)
    lateinit var layVideoContainer: View

    @BindView(R.id.tv_multimedia_time)
    lateinit var tvMultimediaTime: TextView

    @BindView(R.id.iv_pic)
    lateinit var ivPic: CropImageView

    @BindView(R.id.tv_video_title)
    lateinit var tvVideoTitle: TextView

    @BindView(R.id.tv_video_duration)
    lateinit var tvVideoDuration: TextView

    private val musicPresenter = ShareUgcMusicPresenter(activity)

    /**
     * The callback receives either the post's pictures with a null cover, or an empty list
     * together with the video's cover URL.
     */
    private var onPicturesSelected: ((pictures: List<Picture>, mainCoverUrl: String?) -> Unit)? = null

    private var multimediaShown = false

    val picView: CropImageView
        get() = ivPic

    fun setPicturesCallback(callback: (pictures: List<Picture>, mainCoverUrl: String?) -> Unit) {
        onPicturesSelected = callback
    }

    val isMultimediaShown: Boolean
        get() = multimediaShown

    override fun bind(ugcMessage: UgcMessage) {
        // Only an OriginalPost can show pictures or video here, while audio is checked on any
        // message type.
        val hasPicOrVideo = ugcMessage is OriginalPost && (ugcMessage.hasPic() || ugcMessage.hasVideo())
        // bind pictures
        if (hasPicOrVideo) {
            bindPictures(ugcMessage)
        }

        val hasAudio = ugcMessage.hasAudioLink()
        // bind music
        if (hasAudio) {
            bindMusic(ugcMessage)
        }

        if (hasPicOrVideo || hasAudio) {
            layMultimedia.visibility = View.VISIBLE
            // The message's own content wins; otherwise a fixed label is chosen in the order
            // video, picture, audio, so a video post without text gets the video label.
            val textContent = when {
                ugcMessage.hasContent() -> ugcMessage.content
                ugcMessage.hasVideo() -> "分享视频"
                ugcMessage.hasPic() -> "分享图片"
                ugcMessage.hasAudio() -> "分享音乐"
                else -> ""
            }
            // The length is checked on the message content rather than on textContent, so a post
            // longer than 280 characters gets the text_16 size in pixels.
            if (ugcMessage.content.length > 280) {
                tvMultimediaContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResUtil.getDimensionPixelSize(R.dimen.text_16).toFloat())
            }
            tvMultimediaContent.text = textContent
            tvMultimediaTime.text = formatDate(ugcMessage.createdAt.millis)

            (layPoi.layoutParams as ViewGroup.MarginLayoutParams).also {
                it.topMargin = layPoi.context.dip(20f)
                // A negative 30 dp bottom margin reduces the space the POI block takes up below
                // itself.
                it.bottomMargin = layPoi.context.dip(-30f)
            }
            layPoi.requestLayout()

            multimediaShown = true
        }
    }

    private fun bindPictures(ugcMessage: UgcMessage) {
        ivPic.visibility = View.VISIBLE
        val pictures = mutableListOf<Picture>()
        var mainCoverUrl: String? = null
        // Pictures take precedence over video; the else branch assumes a video is present, because
        // bind calls this only when hasPic or hasVideo is true.
        if (ugcMessage.hasPic()) {
            pictures.addAll(ugcMessage.pictures)
        } else {
            val video = ugcMessage.video!!
            mainCoverUrl = video.picUrl()
            bindVideo(ugcMessage)
        }
        onPicturesSelected?.invoke(pictures, mainCoverUrl)
        (ivPic.layoutParams as ViewGroup.MarginLayoutParams).also {
            it.topMargin = ivPic.context.dip(15f)
        }
        (tvMultimediaTime.layoutParams as ViewGroup.MarginLayoutParams).also {
            it.topMargin = tvMultimediaTime.context.dip(10f)
        }
        ivPic.requestLayout()
    }

    private fun bindVideo(ugcMessage: UgcMessage) {
        layVideoContainer.visibility = View.VISIBLE
        // An original video is titled with the author's screen name, and any other video takes the
        // link info title.
        val title = if (ugcMessage.hasOriginalVideo()) {
            String.format(Locale.CHINA, "来自%s的视频", ugcMessage.user.screenName())
        } else {
            ugcMessage.linkInfo.title
        }
        tvVideoTitle.text = title

        val video = ugcMessage.video!!
        val duration = video.duration
        tvVideoDuration.takeIfVisible { duration > 0 }?.text = CountFormatter.formatDuration(duration)
    }

    private fun bindMusic(message: UgcMessage) {
        musicPresenter.bind(message)
    }

}
