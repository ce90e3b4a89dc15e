package com.weltatix.jike.business.chat.ui.messagelist.content

import android.view.ViewGroup
import com.weltatix.jike.business.chat.message.ChatStubAlt
import com.weltatix.jike.business.chat.ui.messagelist.DividerMessage
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.jellow.R

class NewMessageDividerHolder(parent: ViewGroup, isMine: Boolean) :
        BaseMessageHolder<DividerMessage>(parent, isMine, R.layout.chat_list_item_message_content_new_message_divider) {
    /**
     * Binding the divider posts an event so listeners know the new-message marker became visible.
     */
    override fun bindMessage(message: DividerMessage) {
        super.bindMessage(message)
        EventBusHelper.post(ChatStubAlt())
    }
}
