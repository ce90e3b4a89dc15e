/*
 * Extends SuccessResponse with two public lists, topics and pois, and creates each as an empty
 * ArrayList, so both start non-null before any data is set.
 */
package com.weltatix.jike.data.server.response.originalpost;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.data.server.meta.Poi;
import com.weltatix.jike.data.server.meta.topic.Topic;

import java.util.ArrayList;
import java.util.List;

@Keep
public class CreatePostSuggestionResponse extends SuccessResponse {

    public List<Topic> topics = new ArrayList<>();
    public List<Poi> pois = new ArrayList<>();
}
