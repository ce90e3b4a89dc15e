/*
 * Renders a system chat message as decorated text. The constructor gives the text view a rounded
 * background and a SliceTouchListener once, and each bindMessage replaces the text with a
 * spannable built from the whole message.
 */
package com.weltatix.jike.business.chat.ui.messagelist.content

import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.AppResources
import com.weltatix.jike.data.server.meta.chat.message.SystemChatMessage
import com.weltatix.jike.view.widget.span.MarkSpanBuilder
import com.weltatix.jike.widget.view.ViewDecorator
import com.weltatix.jike.widget.view.slicetext.SliceTouchListener
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class SystemMessageHolder(parent: ViewGroup, isMine: Boolean) :
    BaseMessageHolder<SystemChatMessage>(
        parent,
        isMine,
        R.layout.chat_list_item_message_content_system
    ) {
    init {
        // Done in init, so the background with radius 8 is attached once per holder and not again
        // on every bind.
        ViewDecorator.newCornerFill(R.color.jike_chat_system_message_background)
            .setRadius(8f)
            .bind(itemView.findViewById<TextView>(AppResources.ViewIds.tvText))

        itemView.findViewById<TextView>(AppResources.ViewIds.tvText).setOnTouchListener(SliceTouchListener())
    }

    override fun bindMessage(message: SystemChatMessage) {
        super.bindMessage(message)
        itemView.findViewById<TextView>(AppResources.ViewIds.tvText).apply {
            // Marked parts of the message get the dark blue colour resolved from the holder's
            // context.
            text = MarkSpanBuilder.buildSpannable(message, this@SystemMessageHolder.context.color(R.color.jike_dark_blue))
        }
    }
}
