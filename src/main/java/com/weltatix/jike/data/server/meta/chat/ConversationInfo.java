/*
 * Plain holder of a conversation's id, name, status, membership and status map, with no logic of
 * its own.
 */
package com.weltatix.jike.data.server.meta.chat;

import androidx.annotation.Keep;

import java.util.Map;

/**
 * 对话信息
 */
@Keep
public class ConversationInfo {
    public String conversationId;
    public String name;
    public String status;
    public String membership;
    public Map<String, String> statusMap;
}
