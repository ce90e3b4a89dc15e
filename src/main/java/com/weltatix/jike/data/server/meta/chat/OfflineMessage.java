/*
 * Gson maps the JSON "type" key onto event; payload stays an untyped Object.
 */
package com.weltatix.jike.data.server.meta.chat;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 离线消息
 */
@Keep
public class OfflineMessage {
    @SerializedName("type")
    public String event;
    public Object payload;
}
