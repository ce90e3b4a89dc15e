/*
 * Explore card wrapping a topic with background and button texts; event properties add the topic's
 * type and id.
 */
package com.weltatix.jike.data.server.meta.explore;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.topic.Topic;

import java.util.Map;

/**
 * 节点卡片
 */
@Keep
public class TopicCard extends ExploreCard {

    public Topic topic;
    public String backgroundPicUrl;
    public String followButtonText;
    public String subscribersTextSuffix;

    /**
     * topic must be non-null here; its type and id become content_type and content_id.
     */
    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> param = super.eventProperties();
        param.put("content_type", topic.type());
        param.put("content_id", topic.id());
        return param;
    }
}
