/*
 * Adds the joined topics to a personal update; topics may hold only some of them, so the full
 * count comes from topicIds.size.
 */
package com.weltatix.jike.data.server.meta.type.personalupdate;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.topic.Topic;

import java.util.ArrayList;
import java.util.List;

/**
 * Followed users joined topics: the topics sent along and the ids of all of them.
 */
@Keep
public class SubscribeTopicPersonalUpdate extends PersonalUpdate {

    public List<Topic> topics = new ArrayList<>();
    public List<String> topicIds = new ArrayList<>();
}
