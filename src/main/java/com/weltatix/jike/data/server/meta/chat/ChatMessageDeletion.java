/*
 * Names one chat message to delete by conversation id and message id.
 */
package com.weltatix.jike.data.server.meta.chat;

import androidx.annotation.Keep;

@Keep
public class ChatMessageDeletion {
    public String conversationId;
    public String chatMessageId;
}
