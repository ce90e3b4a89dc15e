package com.weltatix.jike.data.server.meta.customtopic;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.topic.Topic;

/**
 * 自定义节点卡片，数据结构与普通 Topic 相同
 * Custom topic card, same data structure as a general Topic
 */
@Keep
public class CustomTopic extends Topic {

    // pin 表示该卡片被标注为固定显示，不参与序列化
    // pin marks the card as pinned; it is not serialized
    public transient boolean pin;

    /**
     * 固定显示的卡片使用独立的 extraId
     * Pinned cards use their own extraId
     */
    @Override
    protected String extraId() {
        // A pinned card always yields the fixed extraId "custom", whatever the parent would
        // return, so all pinned cards share one extraId.
        return pin ? "custom" : super.extraId();
    }
}
