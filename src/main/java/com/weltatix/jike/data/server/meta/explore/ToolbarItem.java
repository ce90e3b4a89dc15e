/*
 * Toolbar entry with a picture, title and link; its event properties extend the ClientItem map
 * with title and url.
 */
package com.weltatix.jike.data.server.meta.explore;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

import java.util.Map;

/**
 * 探索页工具栏
 */
@Keep
public class ToolbarItem extends ClientItem {

    public String picUrl;
    public String title;
    public String url;

    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> param = super.eventProperties();
        param.put("title", title);
        param.put("url", url);
        return param;
    }
}
