/*
 * Sends topic recommendation feedback, either dismissing the news-feed topic block or disliking
 * one topic, and fetches more recommended topics by paging key.
 */
package com.weltatix.jike.model.api;

import com.weltatix.jike.data.server.meta.recommend.item.RecommendTopic;
import com.weltatix.jike.data.server.meta.topic.Topic;
import com.weltatix.jike.data.server.response.RecommendTopicListResponse;
import com.weltatix.jike.network.RequestFactory;

import io.reactivex.Observable;

public class TopicRecommendApi {

    public static Observable<Object> dismissNewsFeedTopic() {
        // The reply is parsed only as a plain Object, because callers need to know only that it
        // succeeded.
        return RequestFactory.jsonRequest(Object.class).post("/topicRecommendations/newsFeed/dismiss");
    }

    public static Observable<Object> dislikeTopic(Topic topic) {
        // Only a RecommendTopic carries a subtitle; for any other topic the subtitle parameter is
        // null. ref and refRemark are sent as the topic holds them.
        String subtitle = topic instanceof RecommendTopic ? String.valueOf(((RecommendTopic) topic).subtitle()) : null;
        return RequestFactory.jsonRequest(Object.class)
                .addParam("topicId", topic.id)
                .addParam("ref", topic.ref)
                .addParam("refRemark", topic.refRemark)
                .addParam("subtitle", subtitle)
                .post("/topics/dislike");
    }

    public static Observable<RecommendTopicListResponse> getMoreTopicRecommendations(Object loadMoreKey) {
        return RequestFactory.jsonRequest(RecommendTopicListResponse.class)
                .addParam("loadMoreKey", loadMoreKey)
                .post("/newsFeed/getMoreTopicRecommendations");
    }
}
