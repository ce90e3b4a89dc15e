package com.weltatix.jike.business.chat.message

/**
 * Posted when the new-message divider of a message list is shown.
 */
class ChatStubAlt
