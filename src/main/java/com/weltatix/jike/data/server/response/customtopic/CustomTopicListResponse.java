/*
 * Binds ListResponse to CustomTopic, giving a custom topic list a concrete, non-generic response
 * class.
 */
package com.weltatix.jike.data.server.response.customtopic;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.customtopic.CustomTopic;

@Keep
public class CustomTopicListResponse extends ListResponse<CustomTopic> {
}
