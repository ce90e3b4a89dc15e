/*
 * A section header with a title, item count, dropdown entries, terms link and key-value options,
 * plus the view type names a header may use. Its parcel layout is the Section data followed by its
 * own fields in a fixed order. subtitle and termsTitle are not in that layout.
 */
package com.weltatix.jike.data.server.meta.section;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.KeyValue;

import java.util.ArrayList;
import java.util.List;

@Keep
public class SectionHeader extends Section {

    /**
     * Constant for a dropdown entry; compare dropdownItems values against it.
     */
    public static final String DROPDOWN_DISMISS_SECTION = "DISMISS_SECTION";

    /**
     * Values a header may carry in the inherited sectionViewType field.
     */
    public static final String VIEW_TYPE_PLAIN = "PLAIN";
    public static final String VIEW_TYPE_SEARCH = "SEARCH";
    public static final String VIEW_TYPE_OPTIONS = "OPTIONS";

    public String title;
    public String subtitle;

    public int itemsCount;

    public List<String> dropdownItems = new ArrayList<>();

    public String termsTitle;
    public String termsUrl;

    public List<KeyValue> options = new ArrayList<>();

    /**
     * Headers never draw a bottom divider, whatever the parent's default is.
     */
    @Override
    public boolean hasBottomDivider() {
        return false;
    }

    public SectionHeader() {
    }

    /**
     * Reads title, itemsCount, dropdownItems, termsUrl and options in writeToParcel's order.
     * subtitle and termsTitle are not part of the parcel and are null after a round trip.
     */
    protected SectionHeader(Parcel in) {
        super(in);
        title = in.readString();
        itemsCount = in.readInt();
        dropdownItems = in.createStringArrayList();
        termsUrl = in.readString();
        // Options are rebuilt with KeyValue.CREATOR, matching the typed-list write.
        options = in.createTypedArrayList(KeyValue.CREATOR);
    }

    public static final Parcelable.Creator<SectionHeader> CREATOR = new Parcelable.Creator<SectionHeader>() {
        @Override
        public SectionHeader createFromParcel(Parcel in) {
            return new SectionHeader(in);
        }

        @Override
        public SectionHeader[] newArray(int size) {
            return new SectionHeader[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any new field must go both here and in the Parcel constructor, at the same position, or
        // every later read gets the wrong value.
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeInt(itemsCount);
        dest.writeStringList(dropdownItems);
        dest.writeString(termsUrl);
        dest.writeTypedList(options);
    }
}
