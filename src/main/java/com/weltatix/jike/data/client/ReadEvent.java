/*
 * Builds paired read-tracking events. start captures an item's id, type, extra parameters,
 * optional track info and page names, and stamps the current time and a random UUID. end copies a
 * start event into a new "end" event that carries the elapsed time and the same readEventId, which
 * links the pair. toMap flattens an event into a key/value map.
 */
package com.weltatix.jike.data.client;

import android.text.TextUtils;

import com.weltatix.jike.data.client.ability.ReadTrackInfoProvider;
import com.weltatix.jike.data.client.ability.ReadTrackItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ReadEvent {

    public String readId;
    public String readType;
    public Map<String, Object> extraParams = new HashMap<>();

    public String type;
    public String pageName;
    public String currentPageName;
    public long startTime;
    public long duration;
    public String readEventId;

    public int version = 3;

    private ReadEvent() {
    }

    public static ReadEvent start(ReadTrackItem entity) {
        ReadEvent event = new ReadEvent();
        event.readId = entity.getReadId();
        event.readType = entity.getReadType();
        event.extraParams.clear();
        event.extraParams.putAll(entity.getReadExtraParams());
        // The track info goes in after putAll, so it replaces any "readTrackInfo" key that came
        // from the entity's own extra parameters.
        if (entity instanceof ReadTrackInfoProvider) {
            Object trackInfo = ((ReadTrackInfoProvider) entity).getReadTrackInfo();
            if (trackInfo != null) {
                event.extraParams.put("readTrackInfo", trackInfo);
            }
        }
        event.type = "start";
        event.pageName = entity.sourcePageName();
        event.currentPageName = entity.currentPageName();
        event.startTime = System.currentTimeMillis();
        event.readEventId = UUID.randomUUID().toString();
        return event;
    }

    /**
     * Returns a new list of end events in the same order. The input events are not changed.
     */
    public static List<ReadEvent> endAll(List<ReadEvent> events) {
        List<ReadEvent> results = new ArrayList<>();
        for (ReadEvent event : events) {
            results.add(end(event));
        }
        return results;
    }

    public static ReadEvent end(ReadEvent event) {
        ReadEvent newEvent = new ReadEvent();
        newEvent.readId = event.readId;
        newEvent.readType = event.readType;
        newEvent.extraParams.clear();
        newEvent.extraParams.putAll(event.extraParams);
        newEvent.type = "end";
        newEvent.pageName = event.pageName;
        newEvent.currentPageName = event.currentPageName;
        // On an end event, startTime holds the end time. For example, a start at 1000 ms ended at
        // 4500 ms gives startTime 4500 and duration 3500.
        newEvent.startTime = System.currentTimeMillis();
        newEvent.duration = newEvent.startTime - event.startTime;
        // Reusing the start's id ties the two events together.
        newEvent.readEventId = event.readEventId;
        return newEvent;
    }

    /**
     * Both the id and the type must be non-empty.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(readId) && !TextUtils.isEmpty(readType);
    }

    public Map<String, Object> toMap(){
        Map<String, Object> map = new HashMap<>();
        map.put("itemId", readId);
        map.put("itemType", readType);
        // Extra parameters are added after itemId and itemType, so an extra key with either name
        // overwrites them. type, time and readEventId come afterwards and win over the extras.
        map.putAll(extraParams);
        map.put("type", type);
        map.put("time", startTime);
        map.put("readEventId", readEventId);

        if (!TextUtils.isEmpty(pageName)) {
            map.put("pageName", pageName);
        }
        if (!TextUtils.isEmpty(currentPageName)) {
            map.put("currentPageName", currentPageName);
        }
        // A start event has duration 0, so the key is left out. An end in the same millisecond as
        // its start also leaves it out.
        if (duration > 0) {
            map.put("duration", duration);
        }

        return map;
    }
}
