/*
 * Gson maps the JSON keys "dynamic" and "static" onto dynamicUrl and staticUrl; static is a Java
 * keyword, so it cannot be a field name.
 */
package com.weltatix.jike.data.server.meta.chat;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

/**
 * 贴纸
 */
@Keep
public class Sticker {
    public String key;
    public String text;
    @SerializedName("dynamic")
    public String dynamicUrl;
    @SerializedName("static")
    public String staticUrl;
}
