/*
 * Carries a maxId and minId pair, and the two factories each fill exactly one side and leave the
 * other null.
 */
package com.weltatix.jike.data.server.response.chat;

import androidx.annotation.Keep;

@Keep
public class ChatMessageLoadMoreKey {
    public String maxId;
    public String minId;

    public ChatMessageLoadMoreKey(String maxId, String minId) {
        this.maxId = maxId;
        this.minId = minId;
    }

    /**
     * A null maxId yields null, so this factory never builds a key with both ids null; ofMin
     * handles a null minId the same way.
     */
    public static ChatMessageLoadMoreKey ofMax(String maxId) {
        if (maxId == null) {
            return null;
        }
        return new ChatMessageLoadMoreKey(maxId, null);
    }

    public static ChatMessageLoadMoreKey ofMin(String minId) {
        if (minId == null) {
            return null;
        }
        return new ChatMessageLoadMoreKey(null, minId);
    }
}
