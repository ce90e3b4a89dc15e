/*
 * Binds SingleResponse to Topic, giving a single topic a concrete, non-generic response class.
 */
package com.weltatix.jike.data.server.response.topic;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SingleResponse;
import com.weltatix.jike.data.server.meta.topic.Topic;

@Keep
public class TopicResponse extends SingleResponse<Topic> {
}
