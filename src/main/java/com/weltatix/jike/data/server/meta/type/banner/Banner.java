/*
 * A banner item with picture, link and text fields. Its analytics map extends the parent's map
 * with its id, title, subtitle and content. Read tracking returns a fresh copy of that same map.
 */
package com.weltatix.jike.data.server.meta.type.banner;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ability.ReadTrackItem;
import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

import java.util.HashMap;
import java.util.Map;

@Keep
public class Banner extends TypeNeo implements ReadTrackItem {

    public String id;
    public String name;
    public Picture picture;
    public String url;
    public String title;
    public String subtitle;
    public String content;

    /**
     * Gson and Java serialization skip this field because it is transient.
     */
    public transient boolean tracked;

    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> map = super.eventProperties();
        map.put("content_id", id);
        map.put("title", title);
        map.put("subtitle", subtitle);
        map.put("content", content);
        return map;
    }

    @Override
    public Map<String, Object> getReadExtraParams() {
        return new HashMap<>(eventProperties());
    }

}
