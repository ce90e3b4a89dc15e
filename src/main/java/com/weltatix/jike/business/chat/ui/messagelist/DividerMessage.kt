/*
 * A single shared ChatMessage with a fixed id, which marks the new-message divider row.
 */
package com.weltatix.jike.business.chat.ui.messagelist

import com.weltatix.jike.data.server.meta.chat.message.ChatMessage

/**
 * 新消息分割符
 */
object DividerMessage : ChatMessage() {

    init {
        id = "new-message-divider"
    }

}
