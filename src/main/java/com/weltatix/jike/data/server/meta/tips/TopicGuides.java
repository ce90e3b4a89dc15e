/*
 * Pairs a subscribe guide and a post guide and parcels both as nested TopicGuide objects,
 * subscribe first and then post; Topic carries it in its guides field.
 */
package com.weltatix.jike.data.server.meta.tips;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

@Keep
public class TopicGuides implements DomainEntity {
    public TopicGuide subscribeGuide;
    public TopicGuide postGuide;

    public TopicGuides() {
    }

    /**
     * Reads back in write order with TopicGuide's class loader; a guide written as null comes back
     * as null, because writeParcelable records a null marker instead of the object.
     */
    protected TopicGuides(Parcel in) {
        subscribeGuide = in.readParcelable(TopicGuide.class.getClassLoader());
        postGuide = in.readParcelable(TopicGuide.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(subscribeGuide, flags);
        dest.writeParcelable(postGuide, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicGuides> CREATOR = new Creator<TopicGuides>() {
        @Override
        public TopicGuides createFromParcel(Parcel in) {
            return new TopicGuides(in);
        }

        @Override
        public TopicGuides[] newArray(int size) {
            return new TopicGuides[size];
        }
    };
}
