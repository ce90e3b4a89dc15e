/*
 * Parcelable guide entry holding a text and two trigger thresholds, seconds and pages. Only these
 * three fields travel through the Parcel, always in the order text, seconds, pages.
 */
package com.weltatix.jike.data.server.meta.tips;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

@Keep
public class TopicGuide implements DomainEntity {

    public String text;
    public int triggerSeconds, triggerPages;
    /**
     * Transient and absent from writeToParcel, so it is always false on an instance rebuilt from a
     * Parcel.
     */
    public transient boolean showed;

    /**
     * The class's only constructor, used by CREATOR; it must read in exactly the order
     * writeToParcel writes.
     */
    protected TopicGuide(Parcel in) {
        text = in.readString();
        triggerSeconds = in.readInt();
        triggerPages = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(triggerSeconds);
        dest.writeInt(triggerPages);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicGuide> CREATOR = new Creator<TopicGuide>() {
        @Override
        public TopicGuide createFromParcel(Parcel in) {
            return new TopicGuide(in);
        }

        @Override
        public TopicGuide[] newArray(int size) {
            return new TopicGuide[size];
        }
    };
}
