/*
 * Fixes the ListResponse element type to RecommendTopic, giving recommended topic list results a
 * concrete, non-generic class.
 */
package com.weltatix.jike.data.server.response;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.recommend.item.RecommendTopic;

@Keep
public class RecommendTopicListResponse extends ListResponse<RecommendTopic> {
}
