/*
 * Carries a Topic and an optional sender that may be null.
 */
package com.weltatix.jike.event

import com.weltatix.jike.data.server.meta.topic.Topic

class TopicEvent(val topic: Topic) {
    var sender: Any? = null
        private set

    constructor(topic: Topic, sender: Any?) : this(topic) {
        this.sender = sender
    }
}
