/*
 * Holds a feed Message in a single mutable field.
 */
package com.weltatix.jike.business.feed.holder

import com.weltatix.jike.data.server.meta.type.message.Message

class FeedMessageHolder(@JvmField var message: Message)
