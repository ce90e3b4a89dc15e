/*
 * Extends the list response over ChatMessage with two public fields, lastReadMessageId and
 * unreadCount, alongside the inherited list data.
 */
package com.weltatix.jike.data.server.response.chat;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage;

@Keep
public class ChatMessageListResponse extends ListResponse<ChatMessage> {
    public String lastReadMessageId;
    public int unreadCount;
}
