/*
 * Parcelable description of a publish button: its label, picture URL and target URL, written and
 * read as three strings in that same order.
 */
package com.weltatix.jike.data.server.meta.topic;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class PublishButton implements Parcelable {
    public String label;
    public String picUrl;
    public String url;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.picUrl);
        dest.writeString(this.url);
    }

    /**
     * No-argument constructor for building instances directly rather than from a Parcel.
     */
    public PublishButton() {
    }

    /**
     * Reads the strings in the order writeToParcel wrote them; swapping two lines would silently
     * mix up label, picUrl and url.
     */
    protected PublishButton(Parcel in) {
        this.label = in.readString();
        this.picUrl = in.readString();
        this.url = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PublishButton> CREATOR = new Creator<PublishButton>() {
        @Override
        public PublishButton createFromParcel(Parcel source) {
            return new PublishButton(source);
        }

        @Override
        public PublishButton[] newArray(int size) {
            return new PublishButton[size];
        }
    };
}
