package com.weltatix.jike.business.sso.share.wmp.post

import com.weltatix.jike.business.sso.share.wmp.AudioContentPresenter
import com.weltatix.jike.data.server.meta.type.message.OriginalPost

import io.belvinor.jellow.R

class OriginalPostAudioCard(private val post: OriginalPost) : PostHeaderShare(post, R.layout.layout_wmp_card_original_post_audio) {

    private val audioPresenter: AudioContentPresenter

    init {
        audioPresenter = AudioContentPresenter(container, post.audio)
    }


    override fun onBind() {
        // Binds the header screen name before the audio texts.
        super.onBind()
        audioPresenter.bindTexts()
    }

    override fun getBlocks(): List<(() -> Unit) -> Unit> {
        // Audio loaders are listed before the header loaders inherited from PostHeaderShare, so they
        // run first if the caller runs blocks in list order.
        return audioPresenter.createLoaders() + super.getBlocks()
    }

    override fun getShareTitle(): String {
        // Falls back to the default title when the post has no content
        return post.takeIf { it.hasContent() }?.content ?: "来听听这首音乐👇"
    }
}
