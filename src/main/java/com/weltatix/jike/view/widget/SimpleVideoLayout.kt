/*
 * Shows a message's video as a rounded cover image with a play icon over an auto-play video view.
 * The icon is hidden whenever the auto-play view reports its player as visible. setVideo binds the
 * message, loads the cover and resets the player's status.
 */
package com.weltatix.jike.view.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import butterknife.BindView
import butterknife.ButterKnife
import com.weltatix.jike.core.click.view.NightFrameLayout
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.video.ui.AutoPlayTarget
import com.weltatix.jike.video.ui.widget.VideoAutoPlayLayout
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R

class SimpleVideoLayout
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : NightFrameLayout(context, attrs, defStyleAttr) {

    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView

    @BindView(R.id.iv_icon)
    lateinit var ivIcon: View

    @BindView(R.id.lay_auto_play_video)
    lateinit var layAutoPlayVideo: VideoAutoPlayLayout

    init {
        inflate(context, R.layout.layout_simple_video, this)
        // In the layout editor only the image view is looked up, and ButterKnife binding is
        // skipped.
        if (isInEditMode) {
            ivPic = findViewById(R.id.iv_pic)
        } else {
            ButterKnife.bind(this)
        }

        layAutoPlayVideo.setOnPlayerVisibleChangeListener {
            ivIcon.setVisibleOrGone { !it }
        }
    }

    fun setVideo(message: Message) {
        // Requires message.video to be non-null. The cover is requested at the video's own width
        // and height, with a placeholder color while loading and black on error.
        val video = message.video!!
        layAutoPlayVideo.setMediaHost(message)
        RgGlideRequests.with(this).load(video.picUrl())
                .dontAnimateTyped()
                .override(video.width, video.height)
                .placeholder(R.color.image_placeholder)
                .error(R.color.black)
                .transform(RoundedCornerTransform(context))
                .into(ivPic)
        layAutoPlayVideo.resetStatus()
    }

    fun setClickAction(clickAction: (AutoPlayTarget) -> Unit) {
        // Whatever the inner callback passes, the caller's action always receives this auto-play
        // layout as the AutoPlayTarget.
        layAutoPlayVideo.setClickAction { clickAction(layAutoPlayVideo) }
    }

}
