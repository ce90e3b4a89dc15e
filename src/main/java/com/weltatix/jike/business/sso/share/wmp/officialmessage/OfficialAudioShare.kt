/*
 * Renders an official message's audio card, delegating the audio texts and loaders to a presenter
 * that works on the shared container.
 */
package com.weltatix.jike.business.sso.share.wmp.officialmessage

import butterknife.BindView
import com.weltatix.jike.business.personalupdate.create.ui.widget.TopicTagLayout
import com.weltatix.jike.business.sso.share.wmp.AudioContentPresenter
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import io.belvinor.jellow.R

class OfficialAudioShare(private val message: OfficialMessage)
    : OfficialMessageShare(message, R.layout.layout_wmp_card_official_message_audio) {

    @BindView(R.id.lay_topic_tag)
    lateinit var layTopicTag: TopicTagLayout

    /**
     * container already holds the inflated layout here, since the superclass constructor runs
     * first.
     */
    private val presenter = AudioContentPresenter(container, message.audio)

    override fun onBind() {
        layTopicTag.setData(message.topic)
        presenter.bindTexts()
    }

    override fun getBlocks() = presenter.createLoaders()

    /**
     * Falls back to a fixed title when the message has no content.
     */
    override fun getShareTitle() = message.takeIf { it.hasContent() }?.content ?: "来听听这首音乐\uD83D\uDC47"
}
