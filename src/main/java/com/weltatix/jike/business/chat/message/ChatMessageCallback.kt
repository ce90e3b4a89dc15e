/*
 * Declares an interface that has no methods or properties.
 */
package com.weltatix.jike.business.chat.message

interface ChatMessageCallback
