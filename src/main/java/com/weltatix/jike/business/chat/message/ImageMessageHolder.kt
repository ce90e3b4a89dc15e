package com.weltatix.jike.business.chat.message

import com.weltatix.jike.data.server.meta.chat.message.ImageChatMessage

/**
 * Posted when an image message of the list is tapped.
 */
class ImageMessageHolder(val message: ImageChatMessage)
