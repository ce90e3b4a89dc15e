/*
 * Shows a plain text message in the left or right bubble layout chosen by isMine, and styles the
 * URLs in it as links. It offers repost, copy and, for other people's messages, report actions.
 * Copy is handled here, and every other action is passed to the base holder.
 */
package com.weltatix.jike.business.chat.ui.messagelist.content

import android.view.ViewGroup
import android.widget.TextView
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.chat.message.isMine
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ClipboardUtil
import com.weltatix.jike.data.server.meta.chat.message.TextChatMessage
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.textbuilder.TextStyleBuilder
import io.belvinor.jellow.R

class TextMessageHolder(parent: ViewGroup, isMine: Boolean) :
    BaseMessageHolder<TextChatMessage>(
        parent,
        isMine,
        R.layout.chat_list_item_message_content_text_left,
        R.layout.chat_list_item_message_content_text_right
    ) {
    /**
     * Built once per holder against the same text view that bindMessage writes into. Links are
     * dark blue in the user's own messages and white in other people's.
     */
    private val linkOption = TextStyleBuilder(
        itemView.findViewById<TextView>(AppResources.ViewIds.tvText),
        if (isMine) R.color.jike_dark_blue else R.color.jike_background_white
    ).setItalic().setBold()

    override fun bindMessage(message: TextChatMessage) {
        super.bindMessage(message)
        itemView.findViewById<TextView>(AppResources.ViewIds.tvText).apply {
            text = message.text
        }

        // Runs after the new text is set, so the link styling applies to this message's text and
        // not the previous one.
        CountFormatter.linkifyUrls(linkOption)
    }

    override fun getActions(message: TextChatMessage): MutableList<MessageAction> =
        mutableListOf<MessageAction>().apply {
            add(MessageAction.REPOST)
            add(MessageAction.COPY)
            // REPORT is left out for the user's own messages.
            if (!message.isMine()) {
                add(MessageAction.REPORT)
            }
        }

    override fun performAction(message: TextChatMessage, action: MessageAction) {
        when (action) {
            MessageAction.COPY -> {
                ClipboardUtil.copyText(message.text)
                Toaster.showRes(R.string.toast_copy_all)
            }
            else -> super.performAction(message, action)
        }
    }
}
