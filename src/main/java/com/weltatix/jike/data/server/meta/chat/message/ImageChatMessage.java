/*
 * Picture message whose fallback preview text is the fixed image label.
 */
package com.weltatix.jike.data.server.meta.chat.message;

import androidx.annotation.Keep;

/**
 * 图片消息体类型
 */
@Keep
public class ImageChatMessage extends PictureChatMessage {

    @Override
    protected String defaultDescription() {
        return "[图片]";
    }

}
