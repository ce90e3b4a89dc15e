/*
 * Immutable holder that carries one topic as a single value.
 */
package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.topic.Topic

class TopicHolder(val topic: Topic)
