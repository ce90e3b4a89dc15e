/*
 * User message whose payload text serves as both its content and its fallback preview.
 */
package com.weltatix.jike.data.server.meta.chat.message;

import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * 文字消息类型
 */
@Keep
public class TextChatMessage extends UserChatMessage {

    public TextChatMessage() {

    }

    public String getText() {
        // Returns null when the key is absent; a non-String value makes the cast throw.
        return (String) payload.get("text");
    }

    @Override
    public boolean isValid() {
        return super.isValid() && !TextUtils.isEmpty(getText());
    }

    @Override
    protected String defaultDescription() {
        // Used only when no description is set and the status is neither loading nor error; it can
        // be null if the text is missing.
        return getText();
    }

}
