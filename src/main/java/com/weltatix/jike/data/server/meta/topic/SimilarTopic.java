/*
 * Topic variant that reports its content as the subtitle and adds its own transient tracked flag.
 */
package com.weltatix.jike.data.server.meta.topic;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ability.Subtitled;

@Keep
public class SimilarTopic extends Topic implements Subtitled {
    public transient boolean tracked;

    @Override
    public String subtitle() {
        return content;
    }
}
