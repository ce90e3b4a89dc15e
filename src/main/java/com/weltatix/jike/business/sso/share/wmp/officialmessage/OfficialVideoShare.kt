/*
 * Renders an official message's video card, showing the video cover as its background image before
 * capture.
 */
package com.weltatix.jike.business.sso.share.wmp.officialmessage

import android.widget.ImageView
import butterknife.BindView
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout
import com.weltatix.jike.business.sso.share.wmp.CallbackRequestListener
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R

class OfficialVideoShare(private val message: OfficialMessage)
    : OfficialMessageShare(message, R.layout.layout_wmp_card_official_message_video) {

    @BindView(R.id.iv_bg)
    lateinit var ivBg: ImageView

    @BindView(R.id.lay_topic_tag)
    lateinit var layTopicTag: TopicTagLayout

    override fun onBind() {
        layTopicTag.setData(message.topic)
    }

    /**
     * One loader puts the video's cover URL into ivBg; the listener fires the callback on either
     * outcome, so the capture waits for the load but not for its success. withNoTransition sets
     * the image at once instead of animating it.
     */
    override fun getBlocks(): List<((callback: () -> Unit) -> Unit)> {
        return listOf { callback ->
            RgGlideRequests.with(ivBg)
                    .asBitmap()
                    .load(message.video.picUrl())
                    .listener(CallbackRequestListener { callback() })
                    .withNoTransition()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .into(ivBg)
        }
    }

    /**
     * Uses the message content as title when present, else a fixed fallback.
     */
    override fun getShareTitle() = message.takeIf { it.hasContent() }?.content ?: "来看看这个视频\uD83D\uDC47"
}
