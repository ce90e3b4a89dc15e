package com.weltatix.jike.business.media.session

import com.weltatix.jike.data.server.meta.type.message.Message

/**
 * A message holder to hold a message.
 */
class MessageHolder {
    /**
     * Readable by anyone, but assignable only from inside this class.
     */
    var message: Message? = null
        private set
}
