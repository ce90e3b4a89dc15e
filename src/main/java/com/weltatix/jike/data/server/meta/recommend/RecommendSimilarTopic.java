/*
 * A block of similar topics with its own transient tracking flags, which skip serialization.
 */
package com.weltatix.jike.data.server.meta.recommend;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.topic.Topic;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

import java.util.ArrayList;
import java.util.List;

@Keep
public class RecommendSimilarTopic extends TypeNeo {
    public List<Topic> topics = new ArrayList<>();
    public transient boolean tracked;
    public transient boolean startScrollTracked;
    public transient boolean scrollLastTracked;

    /**
     * Passes the page and event names to the block and then to every topic in it, so each topic
     * reports under the same page; a null entry in topics would throw here.
     */
    @Override
    public void setPageName(String pageName, String eventName) {
        super.setPageName(pageName, eventName);
        for (Topic topic : this.topics) {
            topic.setPageName(pageName, eventName);
        }
    }
}
