/*
 * User message whose whole payload converts lazily into a Link, with a non-null result always
 * returned.
 */
package com.weltatix.jike.data.server.meta.chat.message;

import androidx.annotation.Keep;

import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.data.server.meta.Link;

/**
 * 分享链接类型
 */
@Keep
public class ShareLinkChatMessage extends UserChatMessage {

    /**
     * transient keeps the cached conversion out of Java and Gson serialization.
     */
    private transient Link link;

    public Link link() {
        if (link == null) {
            link = JsonUtil.convert(payload, Link.class);
        }
        // When conversion yields null, a fresh empty Link is returned on each call and nothing is
        // cached.
        return link != null ? link : new Link();
    }

}
