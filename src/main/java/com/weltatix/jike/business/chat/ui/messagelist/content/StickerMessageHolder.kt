/*
 * Shows a sticker chat message as an image: bindMessage looks the message's sticker type up in
 * StickerRepository, then either loads the found sticker's dynamic URL into the image view with
 * Glide or fills the view with a gray colour resource when no sticker matches.
 */
package com.weltatix.jike.business.chat.ui.messagelist.content

import android.view.ViewGroup
import android.widget.ImageView
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.chat.message.StickerRepository
import com.weltatix.jike.data.server.meta.chat.message.StickerChatMessage
import com.weltatix.jike.glide.request.RgGlideRequests
import io.belvinor.jellow.R

class StickerMessageHolder(parent: ViewGroup, isMine: Boolean) :
    BaseMessageHolder<StickerChatMessage>(
        parent,
        isMine,
        R.layout.chat_list_item_message_content_sticker
    ) {
    /**
     * Looked up from itemView on every read instead of being cached.
     */
    private val imageView: ImageView
        get() = itemView.findViewById(AppResources.ViewIds.ivImage)

    override fun bindMessage(message: StickerChatMessage) {
        super.bindMessage(message)
        StickerRepository.findSticker(message.stickerType)
            .let {
                when (it) {
                    null -> imageView.setImageResource(R.color.jike_divider_gray)
                    else -> RgGlideRequests.with(imageView).load(it.dynamicUrl).into(imageView)
                }
            }
    }
}
