/*
 * A Parcelable pair of picture and link strings for the icon after a user's name.
 */
package com.weltatix.jike.data.server.meta.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

/**
 * An icon shown after a user's name; tapping it opens url.
 */
@Keep
public class TrailingIcon implements DomainEntity {

    public String picUrl;
    public String url;

    public TrailingIcon() {
    }

    protected TrailingIcon(Parcel in) {
        // picUrl and then url, the order writeToParcel uses; either may be null, and Parcel writes
        // and reads it back as null.
        picUrl = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(picUrl);
        dest.writeString(url);
    }

    public static final Parcelable.Creator<TrailingIcon> CREATOR = new Parcelable.Creator<TrailingIcon>() {
        @Override
        public TrailingIcon createFromParcel(Parcel in) {
            return new TrailingIcon(in);
        }

        @Override
        public TrailingIcon[] newArray(int size) {
            return new TrailingIcon[size];
        }
    };
}
