/*
 * A topic carrying a recommendation reason, which it also exposes as its subtitle.
 */
package com.weltatix.jike.data.server.meta.recommend.item;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ability.Subtitled;
import com.weltatix.jike.data.server.meta.topic.Topic;

@Keep
public class RecommendTopic extends Topic implements Subtitled {

    public String recommendReason;

    /**
     * Returns the reason unchanged, so the subtitle is null when no reason was set.
     */
    @Override
    public String subtitle() {
        return recommendReason;
    }
}
