package com.weltatix.jike.business.chat.ui.messagelist.content

import android.view.ViewGroup
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.chat.message.ShareCardChatMessage
import com.weltatix.jike.global.Navigator
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.jellow.R

class ShareCardMessageHolder(parent: ViewGroup, isMine: Boolean) : PictureMessageHolder<ShareCardChatMessage>(parent, isMine) {
    override fun onContentClick(message: ShareCardChatMessage) = Navigator.openUrl(itemView.context, message.url())

    /**
     * Share cards always load the image directly, with no data-saving placeholder.
     */
    override fun needsPlaceholder(picture: Picture): Boolean = false

    override fun computeSize(picture: Picture, maxSize: Int): Pair<Int, Int> {
        // Width is the card width capped at maxSize. Height keeps the picture's aspect ratio, for
        // example a 400x300 picture at width 200 gives 150. It falls back to a square when the
        // picture width or computed height is not positive.
        val width = context.dimensionPixelSize(R.dimen.chat_share_card_width).coerceAtMost(maxSize)
        val height = picture.width
                .takeIf { it > 0 }
                ?.let { picture.height * width / it }
                ?.takeIf { it > 0 }
                ?: width
        return width to height
    }
}
