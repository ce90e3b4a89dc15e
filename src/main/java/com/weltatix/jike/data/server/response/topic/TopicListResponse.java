package com.weltatix.jike.data.server.response.topic;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.ListResponse;
import com.weltatix.jike.data.server.meta.topic.Topic;

@Keep
public class TopicListResponse extends ListResponse<Topic> {
    /**
     * Flag for the whole list; defaults to false when absent.
     */
    public boolean isPrivate;
}
