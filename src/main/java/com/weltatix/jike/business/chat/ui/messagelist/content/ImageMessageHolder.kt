package com.weltatix.jike.business.chat.ui.messagelist.content

import android.view.ViewGroup
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.Picture
import com.weltatix.jike.data.server.meta.chat.message.ImageChatMessage
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.view.widget.grid.GridImageSizer

class ImageMessageHolder(parent: ViewGroup, isMine: Boolean) : PictureMessageHolder<ImageChatMessage>(parent, isMine) {
    /**
     * Whether to show the placeholder depends on the user's data-saving preference.
     */
    override fun needsPlaceholder(picture: Picture): Boolean =
            picture.shouldShowPlaceholder(UserManager.getInstance().preferences.saveDataUsageMode)

    override fun computeSize(picture: Picture, maxSize: Int): Pair<Int, Int> {
        // The longest side is capped at half the screen width and never exceeds maxSize. For
        // example, on a 1080 px screen with maxSize 900, each side is capped at 540.
        val maxLen = (DisplayUtil.screenWidth / 2).coerceAtMost(maxSize)
        val widths = intArrayOf(picture.width, picture.height)
        val limits = intArrayOf(maxLen, maxLen)
        val sizes = GridImageSizer.fitSize(widths, limits)
        return sizes[0] to sizes[1]
    }

    override fun onContentClick(message: ImageChatMessage) {
        EventBusHelper.post(com.weltatix.jike.business.chat.message.ImageMessageHolder(message))
    }
}
