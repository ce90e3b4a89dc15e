/*
 * An identifiable item with a type string and a topic that defaults to Topic.NONE.
 */
package com.weltatix.jike.data.client.ability;

import com.weltatix.jike.data.server.meta.topic.Topic;

public interface TopicTyped extends Identifiable {
  String type();

  default Topic getTopic() {
    return Topic.NONE;
  }
}
