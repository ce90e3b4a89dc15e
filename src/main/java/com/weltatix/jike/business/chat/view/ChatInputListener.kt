package com.weltatix.jike.business.chat.view

import com.weltatix.jike.data.server.meta.chat.Sticker

/**
 * Input-side callbacks; runWhenReady defers a block until the chat can accept it.
 */
interface ChatInputListener {
    fun onInputCleared()
    fun sendText(text: String)
    fun sendTextWithMentions(text: String, mentionUsernames: List<String>, mentionAll: Boolean)
    fun sendSticker(sticker: Sticker)
    fun sendPicture(path: String)
    /**
     * Returns false when the block was neither run nor kept for later.
     */
    fun runWhenReady(block: () -> Unit): Boolean
}
