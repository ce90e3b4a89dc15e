/*
 * Placeholder for unrecognised message kinds, keeping the sender and the base fields.
 */
package com.weltatix.jike.data.server.meta.chat.message;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.user.User;

/**
 * 客户端对无法识别的私信类型消息体的封装
 */
@Keep
public class UnknownChatMessage extends ChatMessage {
    public User user;

}
