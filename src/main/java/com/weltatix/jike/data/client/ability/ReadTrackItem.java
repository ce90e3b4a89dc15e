/*
 * Identifies a read card or event by type and id, and adds page names and extra parameters for
 * tracking.
 */
package com.weltatix.jike.data.client.ability;

import java.util.HashMap;
import java.util.Map;

/**
 * 阅读行为追踪，用于记录用户阅读行为
 */
public interface ReadTrackItem extends PageSource, TypedIdentifiable {

    /**
     * @return 配合{@link #getReadId()}使用，记录被阅读的卡片或事件
     */
    default String getReadType() {
        return type();
    }

    /**
     * @return 配合{@link #getReadType()}使用，记录被阅读的卡片或事件
     */
    default String getReadId() {
        return id();
    }

    default Map<String, Object> getReadExtraParams() {
        // Returns a new mutable map on every call, so callers can add entries without affecting
        // later calls.
        return new HashMap<>();
    }
}
