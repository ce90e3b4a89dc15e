/*
 * Base for messages sent by a user, with an optional echo attached.
 */
package com.weltatix.jike.data.server.meta.chat.message;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.chat.Echo;
import com.weltatix.jike.data.server.meta.user.User;

/**
 * 带user 的消息体类型
 */
@Keep
public class UserChatMessage extends ChatMessage {
    public User user;
    public Echo echo;

    @Override
    public boolean isValid() {
        // Only requires a sender and does not consult the parent's check.
        return user != null;
    }

}
