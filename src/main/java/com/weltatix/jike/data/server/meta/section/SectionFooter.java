/*
 * A section footer with a link URL and text, and the view type names a footer may use. Its parcel
 * layout is the Section data followed by url, then content.
 */
package com.weltatix.jike.data.server.meta.section;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class SectionFooter extends Section {

    /**
     * Values a footer may carry in the inherited sectionViewType field.
     */
    public static final String VIEW_TYPE_PLAIN = "PLAIN";

    public static final String VIEW_TYPE_LESS_SEARCH_RESULTS = "LESS_SEARCH_RESULTS";
    public static final String VIEW_TYPE_SEARCH_MORE = "SEARCH_MORE";
    public static final String VIEW_TYPE_EMPTY = "EMPTY";

    public String url;

    public String content;

    public SectionFooter() {
    }

    /**
     * Reads url then content, matching writeToParcel, after Section has consumed its own fields.
     */
    protected SectionFooter(Parcel in) {
        super(in);
        url = in.readString();
        content = in.readString();
    }

    public static final Parcelable.Creator<SectionFooter> CREATOR = new Parcelable.Creator<SectionFooter>() {
        @Override
        public SectionFooter createFromParcel(Parcel in) {
            return new SectionFooter(in);
        }

        @Override
        public SectionFooter[] newArray(int size) {
            return new SectionFooter[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Section's fields must be written before these, so that the constructor's super(in) reads
        // them back first.
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(content);
    }
}
