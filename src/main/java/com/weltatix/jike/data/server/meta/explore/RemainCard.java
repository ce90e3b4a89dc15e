/*
 * Poster item with a background, icon, link and text; its event properties add the text as title
 * and the link as url.
 */
package com.weltatix.jike.data.server.meta.explore;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

import java.util.Map;

/**
 * 海报卡片
 */
@Keep
public class RemainCard extends ClientItem {

    public String backgroundPicUrl;
    public String iconUrl;
    public String url;
    public String text;

    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> param = super.eventProperties();
        param.put("title", text);
        param.put("url", url);
        return param;
    }
}
