/*
 * Binds ListResponse to TopicCategory, giving a list of topic categories a concrete, non-generic
 * response class.
 */
package com.weltatix.jike.data.server.response.topic;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.topic.TopicCategory;

@Keep
public class TopicCategoryResponse extends ListResponse<TopicCategory> {
}
