/*
 * Picture message that also exposes a landing-page url read from the payload.
 */
package com.weltatix.jike.data.server.meta.chat.message;

import androidx.annotation.Keep;

/**
 * 分享卡片消息类型
 */
@Keep
public class ShareCardChatMessage extends PictureChatMessage {

    //落地页
    public String url() {
        // Returns null when the key is absent; a non-String value makes the cast throw.
        return (String) payload.get("url");
    }
}
