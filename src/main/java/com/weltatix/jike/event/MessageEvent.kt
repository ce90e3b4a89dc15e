/*
 * Carries a Message plus an optional sender, set only through the two-argument constructor.
 */
package com.weltatix.jike.event

import com.weltatix.jike.data.server.meta.type.message.Message

class MessageEvent(val message: Message) {
    var sender: Any? = null
        private set

    constructor(message: Message, sender: Any) : this(message) {
        this.sender = sender
    }
}
