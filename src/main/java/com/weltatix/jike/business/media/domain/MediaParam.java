/*
 * Identifies a media item by id and type, with optional extra params and a topic. It can be built
 * from any TopicTyped source or from a raw id and type. It also moves through a Parcel, but only
 * id and type are written and read. Equality accepts any TopicTyped with the same id and type, not
 * only another MediaParam.
 */
package com.weltatix.jike.business.media.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.client.ability.TopicTyped;
import com.weltatix.jike.data.server.meta.topic.Topic;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MediaParam extends ClientItem implements TopicTyped {
    public static final Parcelable.Creator<MediaParam> CREATOR = new Parcelable.Creator<MediaParam>() {
        @Override
        public MediaParam createFromParcel(Parcel in) {
            return new MediaParam(in);
        }

        @Override
        public MediaParam[] newArray(int size) {
            return new MediaParam[size];
        }
    };
    public String id;
    public String type;
    public Map<String, Object> params = new HashMap<>();
    public Topic topic;

    /**
     * Reads id then type, the same order writeToParcel writes them. After this, params is an empty
     * map and topic is null.
     */
    protected MediaParam(Parcel in) {
        id = in.readString();
        type = in.readString();
    }

    /**
     * The entries are copied into this object's own map, so later changes to the caller's map
     * don't show here. A null map leaves params empty.
     */
    public MediaParam(TopicTyped typed, Map<String, Object> params) {
        this.id = typed.id();
        this.type = typed.type();
        if (params != null) {
            this.params.putAll(params);
        }
        this.topic = typed.getTopic();
    }

    /**
     * This form sets no topic, so getTopic() returns null.
     */
    public MediaParam(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public MediaParam(TopicTyped typed) {
        this(typed, null);
    }

    @Override
    public Topic getTopic() {
        return topic;
    }

    @Override
    public String type() {
        return type;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "MediaParam id: %s type: %s", id, type);
    }

    @Override
    public String id() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof TopicTyped) {
            TopicTyped typed = (TopicTyped) obj;
            // Example: a MediaParam with id "a" and type "t" equals any TopicTyped whose id() is
            // "a" and type() is "t", even one of another class.
            return typed.id().equals(id) && typed.type().equals(type);
        } else {
            return false;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(type);
    }
}
