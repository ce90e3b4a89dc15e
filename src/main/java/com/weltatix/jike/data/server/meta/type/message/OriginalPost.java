/*
 * Extends UgcMessage with a point of interest, a preformatted distance string and a nearby flag,
 * and adds these to read-tracking parameters and the event bundle. poi and distance are parceled
 * after the inherited fields; nearby is transient and not parceled, so a rebuilt copy starts with
 * it false.
 */
package com.weltatix.jike.data.server.meta.type.message;

import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.Poi;

import java.util.Locale;
import java.util.Map;

@Keep
public class OriginalPost extends UgcMessage {

    public boolean isPinned;

    public Poi poi;
    protected String distance;
    public transient boolean nearby;


    protected OriginalPost(Parcel in) {
        super(in);
        poi = in.readParcelable(Poi.class.getClassLoader());
        distance = in.readString();
    }

    public OriginalPost() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(poi, flags);
        dest.writeString(distance);
    }

    public boolean hasPoi() {
        return poi != null;
    }

    public boolean hasDistance() {
        return !TextUtils.isEmpty(distance);
    }

    public String getDistance() {
        // Prefixes a middle-dot separator, e.g. "800m" becomes " · 800m"; check hasDistance first,
        // since a null distance is formatted as "null".
        return String.format(Locale.CHINA, " · %s", distance);
    }

    @Override
    public Map<String, Object> getReadExtraParams() {
        // Adds to the map the inherited method returns, which for Message is its reused internal
        // map, so these keys are reset on the next call too.
        Map<String, Object> params = super.getReadExtraParams();
        if (hasPoi()) {
            params.put("poi_name", poi.name);
        }
        if (nearby) {
            params.put("nearby_poi", true);
        }
        return params;
    }

    @Override
    public Bundle getEventBundle() {
        // When nearby, an existing bundle is marked in place and keeps the flag; with no bundle, a
        // fresh one is built on every call and never stored.
        Bundle bundle = super.getEventBundle();
        if (nearby) {
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putBoolean("nearby_poi", true);
        }
        return bundle;
    }

    public static final Creator<OriginalPost> CREATOR = new Creator<OriginalPost>() {
        @Override
        public OriginalPost createFromParcel(Parcel in) {
            return new OriginalPost(in);
        }

        @Override
        public OriginalPost[] newArray(int size) {
            return new OriginalPost[size];
        }
    };
}
