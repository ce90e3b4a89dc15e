/*
 * Plain data for a system notice with title, content, links and a button carrying its own url and
 * text; createdAt starts as DateTime.invalid() instead of null.
 */
package com.weltatix.jike.data.server.meta.type.notification;

import androidx.annotation.Keep;

import com.weltatix.jike.core.json.DateTime;
import com.weltatix.jike.data.client.ClientItem;

@Keep
public class SystemNotification extends ClientItem {

    public DateTime createdAt = DateTime.invalid();
    public String content;
    public String title;
    public String url;
    public String picUrl;
    public Button button;

    @Keep
    public static class Button {
        public String url;
        public String text;
    }
}
