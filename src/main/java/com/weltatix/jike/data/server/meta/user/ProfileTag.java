/*
 * A Parcelable profile tag whose colour string is parsed only when asked for. Unlike the
 * ClientItem models, it implements DomainEntity directly and parcels only its own five fields.
 */
package com.weltatix.jike.data.server.meta.user;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

/**
 * A tag under a profile's name: text and/or a picture on a rounded background, optionally linked.
 */
@Keep
public class ProfileTag implements DomainEntity {

    /**
     * Returned by backgroundColor() for a missing or unparseable string.
     */
    private static final int DEFAULT_BACKGROUND = 0xFFF2F2F2;

    public String text;
    public String picUrl;
    public String url;
    /**
     * "#RRGGBB" or "#AARRGGBB".
     */
    public String backgroundColor;
    public boolean isMedalTag;

    public ProfileTag() {
    }

    /**
     * The background colour; light gray when none or an unreadable one is given.
     */
    public int backgroundColor() {
        try {
            // parseColor accepts only "#" with six or eight hex digits or a color name it knows;
            // for example "#FF0000" gives opaque red, while "#F00" or null throws and falls back
            // to the default.
            return Color.parseColor(backgroundColor);
        } catch (RuntimeException e) {
            return DEFAULT_BACKGROUND;
        }
    }

    protected ProfileTag(Parcel in) {
        text = in.readString();
        picUrl = in.readString();
        url = in.readString();
        backgroundColor = in.readString();
        // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        isMedalTag = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeString(picUrl);
        dest.writeString(url);
        dest.writeString(backgroundColor);
        dest.writeByte(isMedalTag ? (byte) 1 : (byte) 0);
    }

    public static final Parcelable.Creator<ProfileTag> CREATOR = new Parcelable.Creator<ProfileTag>() {
        @Override
        public ProfileTag createFromParcel(Parcel in) {
            return new ProfileTag(in);
        }

        @Override
        public ProfileTag[] newArray(int size) {
            return new ProfileTag[size];
        }
    };
}
