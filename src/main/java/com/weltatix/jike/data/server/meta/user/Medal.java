/*
 * A Parcelable profile medal made only of strings, any of which may be null, as in the empty grid
 * cell.
 */
package com.weltatix.jike.data.server.meta.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

/**
 * A medal on a profile: its picture, an optional topic badge, the page it links to and when it was
 * got. An empty Medal stands for an empty cell of the medal grid.
 */
@Keep
public class Medal extends ClientItem {

    public String picUrl;
    public String badgePicUrl;
    public String url;
    /**
     * Kept as the text the server sent; nothing here parses it.
     */
    public String gotMedalAt;
    public String name;

    public Medal() {
    }

    protected Medal(Parcel in) {
        // ClientItem's fields are read first, then picUrl, badgePicUrl, url, gotMedalAt, name;
        // writeToParcel must keep this same order, or values land in the wrong fields with no
        // error, since all of them are strings.
        super(in);
        picUrl = in.readString();
        badgePicUrl = in.readString();
        url = in.readString();
        gotMedalAt = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(picUrl);
        dest.writeString(badgePicUrl);
        dest.writeString(url);
        dest.writeString(gotMedalAt);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Medal> CREATOR = new Parcelable.Creator<Medal>() {
        @Override
        public Medal createFromParcel(Parcel in) {
            return new Medal(in);
        }

        @Override
        public Medal[] newArray(int size) {
            return new Medal[size];
        }
    };
}
