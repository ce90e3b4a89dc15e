/*
 * A topic-typed item that carries a video and its text content.
 */
package com.weltatix.jike.data.client.ability;

import com.weltatix.jike.data.server.meta.Video;

public interface VideoContent extends TopicTyped {
  Video getVideo();

  String getContent();
}
