/*
 * In-app jump data pairing a text with a link; available() requires both to be non-empty, not just
 * non-null.
 */
package com.weltatix.jike.data.server.meta.type.notification;

import android.text.TextUtils;

import androidx.annotation.Keep;

/**
 * 绑定的端内跳转信息
 */
@Keep
public class NotificationExtra {
    /**
     * 文案
     */
    public String ref;
    /**
     * 跳转链接
     */
    public String refLink;

    public boolean available() {
        return !TextUtils.isEmpty(ref) && !TextUtils.isEmpty(refLink);
    }
}
