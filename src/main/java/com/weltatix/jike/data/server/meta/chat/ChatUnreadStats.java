/*
 * Unread state of chats. empty() gives a count of zero and no new pokes. renew copies the unread
 * count and poke flag from another instance and leaves hasUnreadSilentChatMessages as it was.
 */
package com.weltatix.jike.data.server.meta.chat;

import androidx.annotation.Keep;

/**
 * 对话的未读状态信息
 */
@Keep
public class ChatUnreadStats {
    public int unreadChatMessagesCount;
    public boolean hasNewPokes;
    public boolean hasUnreadSilentChatMessages;

    public static ChatUnreadStats empty() {
        ChatUnreadStats chatUnreadStats = new ChatUnreadStats();
        chatUnreadStats.unreadChatMessagesCount = 0;
        chatUnreadStats.hasNewPokes = false;
        return chatUnreadStats;
    }

    public void renew(ChatUnreadStats stats) {
        this.unreadChatMessagesCount = stats.unreadChatMessagesCount;
        this.hasNewPokes = stats.hasNewPokes;
    }
}
