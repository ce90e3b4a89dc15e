/*
 * Shows a message as a row with no avatar or side. The content holder from contentCreator is
 * attached to the plain container once, and each bind refreshes the base debug line before passing
 * the message to that content holder.
 */
package com.weltatix.jike.business.chat.ui.messagelist.item

import android.view.ViewGroup
import android.widget.FrameLayout
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.chat.ui.messagelist.content.BaseMessageHolder as MessageContentHolder
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import io.belvinor.jellow.R

class PlainMessageHolder<Type : ChatMessage, Holder : MessageContentHolder<Type>>(parent: ViewGroup, contentCreator: (ViewGroup, isLeft: Boolean) -> Holder)
    : com.weltatix.jike.business.chat.ui.messagelist.item.BaseMessageHolder<Type>(parent, R.layout.chat_list_item_message_plain_container) {

    private val container: FrameLayout = itemView.findViewById(ViewIds.layContainer)
    /**
     * Plain rows always call contentCreator with isLeft set to true.
     */
    private val contentHolder: MessageContentHolder<Type> = contentCreator(container, true).attachTo(container)

    override fun bind(message: Type, adapterPosition: Int) {
        super.bind(message, adapterPosition)
        contentHolder.bindMessage(message)
    }
}
