/*
 * Holds a ChatMessage in a property that only this class can reassign.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.message.ChatMessage

class MutableChatMessageHolder(message: ChatMessage) {
    var message: ChatMessage = message
        private set
}
