/*
 * Renders a text-only official message card with padding and a background, needing no loaders, so
 * the screenshot follows binding directly.
 */
package com.weltatix.jike.business.sso.share.wmp.officialmessage

import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import io.belvinor.jellow.R

class OfficialTextShare(private val message: OfficialMessage)
    : OfficialMessageShare(message, R.layout.layout_wmp_card_official_message_text) {

    @BindView(R.id.lay_topic_tag)
    lateinit var layTopicTag: TopicTagLayout

    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView

    override fun onBind() {
        layTopicTag.setData(message.topic)
        tvContent.text = message.content
    }

    /**
     * A constant is required because the superclass constructor calls this before this class
     * initializes.
     */
    override fun hasPadding(): Boolean = true

    override fun getShareTitle() = "来看看这条消息\uD83D\uDC47"
}
