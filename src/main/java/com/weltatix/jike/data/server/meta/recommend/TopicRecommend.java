/*
 * List recommendation block whose items are recommended topics.
 */
package com.weltatix.jike.data.server.meta.recommend;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.recommend.item.RecommendTopic;

@Keep
public class TopicRecommend extends ListRecommend<RecommendTopic> {
}
