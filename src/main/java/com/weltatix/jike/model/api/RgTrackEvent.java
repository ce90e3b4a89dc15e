/*
 * Tracking event record with a type, an event name, a creation timestamp and a mutable properties
 * map. The only way to create one is event, which fixes the type to TRACK and stamps the current
 * time in milliseconds. The property methods change this instance and return it, so calls can be
 * chained.
 */
package com.weltatix.jike.model.api;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * track event json
 */
@Keep
public class RgTrackEvent {
    public String type;
    public String event;
    public long time;
    public Map<String, Object> properties = new HashMap<>();

    private RgTrackEvent(String type, String event) {
        this.type = type;
        this.event = event;
        this.time = System.currentTimeMillis();
    }

    public static RgTrackEvent event(String eventName) {
        return new RgTrackEvent("TRACK", eventName);
    }

    @SafeVarargs
    public final RgTrackEvent properties(Pair<String, Object>... properties) {
        // A later pair whose key is already present overwrites the earlier value, as HashMap.put
        // does.
        for (Pair<String, Object> property : properties) {
            property(property.getFirst(), property.getSecond());
        }
        return this;
    }

    public final RgTrackEvent property(String key, Object value) {
        properties.put(key, value);

        return this;
    }

    public final RgTrackEvent properties(Map<String, Object> properties) {
        // Copies every entry, replacing values for keys already present; a null map throws
        // NullPointerException.
        this.properties.putAll(properties);

        return this;
    }
}
