/*
 * Renders an official message's picture card; its one loader fills the image before the screenshot
 * is taken.
 */
package com.weltatix.jike.business.sso.share.wmp.officialmessage

import android.widget.ImageView
import butterknife.BindView
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout
import com.weltatix.jike.business.sso.share.wmp.CallbackRequestListener
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R

class OfficialPicShare(private val message: OfficialMessage)
    : OfficialMessageShare(message, R.layout.layout_wmp_card_official_message_picture) {

    @BindView(R.id.iv_pic)
    lateinit var ivPic: ImageView

    @BindView(R.id.lay_topic_tag)
    lateinit var layTopicTag: TopicTagLayout

    override fun onBind() {
        layTopicTag.setData(message.topic)
    }

    /**
     * The block runs only after bindViews, so ivPic is bound by then. It loads the first picture's
     * middle-size URL and reports back on success or failure, so a failed image still lets the
     * capture go on; first() throws if pictures is empty.
     */
    override fun getBlocks(): List<(callback: () -> Unit) -> Unit> {
        return listOf { callback ->
            RgGlideRequests.with(ivPic)
                    .asBitmap()
                    .load(message.pictures.first().preferMiddleUrl())
                    .withNoTransition()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                    .listener(CallbackRequestListener { callback() })
                    .into(ivPic)
        }
    }

    override fun getShareTitle() = message.takeIf { it.hasContent() }?.content ?: "来看看这条消息\uD83D\uDC47"
}
