/*
 * Maps keys to like-icon address pairs and to link icon addresses; both maps start empty.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

@Keep
public class DcMessage {

    // 喜欢图标
    public Map<String, DcSelectIconUrls> likeIcons = new HashMap<>();

    // 消息中的跳转图标
    public Map<String, String> linkIcons = new HashMap<>();
}
