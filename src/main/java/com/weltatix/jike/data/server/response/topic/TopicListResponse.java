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
    /**
     * Number of topics in the whole list, of which data holds one page.
     */
    public int count;
}
