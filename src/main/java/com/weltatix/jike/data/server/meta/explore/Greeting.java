/*
 * Holds two greeting text lines and passes them through a Parcel after the ClientItem fields, with
 * CREATOR rebuilding instances.
 */
package com.weltatix.jike.data.server.meta.explore;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

@Keep
public class Greeting extends ClientItem {

    public String firstLine;
    public String secondLine;

    public Greeting() {
    }

    /**
     * Reads the parent's fields, then firstLine before secondLine, the order writeToParcel writes
     * them; swapping either side swaps the lines.
     */
    protected Greeting(Parcel in) {
        super(in);
        firstLine = in.readString();
        secondLine = in.readString();
    }

    public static final Parcelable.Creator<Greeting> CREATOR = new Parcelable.Creator<Greeting>() {
        @Override
        public Greeting createFromParcel(Parcel in) {
            return new Greeting(in);
        }

        @Override
        public Greeting[] newArray(int size) {
            return new Greeting[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(firstLine);
        dest.writeString(secondLine);
    }
}
