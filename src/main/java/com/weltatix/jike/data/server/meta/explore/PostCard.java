/*
 * Explore card wrapping an original post. Read tracking passes straight to that post, and the
 * event properties add its type and id.
 */
package com.weltatix.jike.data.server.meta.explore;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ability.ReadTrackItem;
import com.weltatix.jike.data.server.meta.type.message.OriginalPost;

import java.util.Map;

/**
 * 动态卡片
 */
@Keep
public class PostCard extends ExploreCard implements ReadTrackItem {

    public OriginalPost originalPost;
    public String backgroundPicUrl;

    /**
     * originalPost must be set before this runs, since its type and id are read with no null
     * check.
     */
    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> param = super.eventProperties();
        param.put("content_type", originalPost.type());
        param.put("content_id", originalPost.id());
        return param;
    }

    /**
     * All three read-tracking methods return the post's values, so the card is tracked as the post
     * itself.
     */
    @Override
    public String getReadId() {
        return originalPost.getReadId();
    }

    @Override
    public String getReadType() {
        return originalPost.getReadType();
    }

    @Override
    public Map<String, Object> getReadExtraParams() {
        return originalPost.getReadExtraParams();
    }
}
