/*
 * User message carrying a sticker identifier in the payload, labelled as a sticker in previews.
 */
package com.weltatix.jike.data.server.meta.chat.message;

import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * 表情包消息类型
 */
@Keep
public class StickerChatMessage extends UserChatMessage {

    public String getStickerType() {
        return (String) payload.get("sticker");
    }

    @Override
    public boolean isValid() {
        // Requires both a user and a non-empty sticker value.
        return super.isValid() && !TextUtils.isEmpty(getStickerType());
    }

    @Override
    protected String defaultDescription() {
        return "[表情]";
    }
}
