/*
 * Base for explore cards, adding id, source and distance to TypeNeo. These are written to a Parcel
 * after the parent's fields and added to the event properties that subclasses extend.
 */
package com.weltatix.jike.data.server.meta.explore;

import android.os.Parcel;

import com.weltatix.jike.data.server.meta.type.TypeNeo;

import java.util.Map;

/**
 * Explore 卡片基类
 */
public abstract class ExploreCard extends TypeNeo {

    public String id;
    public String source;
    public String distance;

    public ExploreCard() {
    }

    /**
     * The three reads must keep the order of the three writes in writeToParcel.
     */
    protected ExploreCard(Parcel in) {
        super(in);
        id = in.readString();
        source = in.readString();
        distance = in.readString();
    }

    /**
     * Starts from the parent's map and puts type() under both type and target_type, the value of
     * id() as target_id, and source.
     */
    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> param = super.eventProperties();
        param.put("type", type());
        param.put("target_id", id());
        param.put("target_type", type());
        param.put("source", source);
        return param;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(source);
        dest.writeString(distance);
    }
}
