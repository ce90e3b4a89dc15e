/*
 * Holds a place that can be parceled: id, name, address, picture URL, a two-float location and an
 * arbitrary payload. The parcel constructor reads the ClientItem fields first and then this
 * class's fields, in the order writeToParcel writes them.
 */
package com.weltatix.jike.data.server.meta;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.data.client.ClientItem;

import java.util.Locale;

@Keep
public class Poi extends ClientItem {

    /**
     * Shared instance whose only set field is name, built through the private constructor.
     */
    public static Poi NONE = new Poi("不显示所在位置");
    public transient boolean chosen;
    public String poiId;
    public String name;
    public String formattedAddress;
    public String pictureUrl;
    public float[] location = new float[2];
    public Object payload;

    public Poi() {
    }

    protected Poi(Parcel in) {
        super(in);
        poiId = in.readString();
        name = in.readString();
        formattedAddress = in.readString();
        pictureUrl = in.readString();
        location = in.createFloatArray();
        final String json = in.readString();
        payload = JsonUtil.fromJson(json, Object.class);
    }

    private Poi(String name) {
        this.name = name;
    }

    public boolean hasAddress() {
        return !TextUtils.isEmpty(formattedAddress);
    }

    /**
     * When poiId is null or empty, name and address are joined, so "Cafe" and "Main St" give
     * "CafeMain St"; a null part shows as the text null.
     */
    @Override
    public String id() {
        return TextUtils.isEmpty(poiId) ? String.format(Locale.CHINA, "%s%s", name, formattedAddress) : poiId;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(poiId);
        dest.writeString(name);
        dest.writeString(formattedAddress);
        dest.writeString(pictureUrl);
        dest.writeFloatArray(location);
        // payload travels as JSON text and is rebuilt with Object.class as its target type.
        dest.writeString(JsonUtil.toJson(payload));
    }

    public static final Parcelable.Creator<Poi> CREATOR = new Parcelable.Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel in) {
            return new Poi(in);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };
}
