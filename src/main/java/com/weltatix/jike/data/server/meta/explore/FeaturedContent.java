/*
 * Holds a text, a link address and an author, and passes them through a Parcel after the
 * ClientItem fields, with CREATOR rebuilding instances.
 */
package com.weltatix.jike.data.server.meta.explore;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

@Keep
public class FeaturedContent extends ClientItem {

    public String text;
    public String url;
    public String author;

    public FeaturedContent() {
    }

    /**
     * super(in) must run first because writeToParcel writes the parent fields before text, url and
     * author; the three string reads then follow that same order.
     */
    protected FeaturedContent(Parcel in) {
        super(in);
        text = in.readString();
        url = in.readString();
        author = in.readString();
    }

    public static final Parcelable.Creator<FeaturedContent> CREATOR = new Parcelable.Creator<FeaturedContent>() {
        @Override
        public FeaturedContent createFromParcel(Parcel in) {
            return new FeaturedContent(in);
        }

        @Override
        public FeaturedContent[] newArray(int size) {
            return new FeaturedContent[size];
        }
    };

    /**
     * Any field added here needs a matching read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeString(url);
        dest.writeString(author);
    }
}
