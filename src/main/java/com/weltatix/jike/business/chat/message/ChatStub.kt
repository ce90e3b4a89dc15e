package com.weltatix.jike.business.chat.message

/**
 * Posted when the chat socket has (re)subscribed, so open message lists fetch what they missed.
 */
class ChatStub
