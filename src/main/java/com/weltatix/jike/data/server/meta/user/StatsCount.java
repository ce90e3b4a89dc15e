package com.weltatix.jike.data.server.meta.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

/**
 * Counts shown on a profile: likes the user's posts got and how many of them were highlighted.
 */
@Keep
public class StatsCount implements DomainEntity {

    public int liked;
    public int highlightedPersonalUpdates;

    public StatsCount() {
    }

    protected StatsCount(Parcel in) {
        liked = in.readInt();
        highlightedPersonalUpdates = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(liked);
        dest.writeInt(highlightedPersonalUpdates);
    }

    public static final Parcelable.Creator<StatsCount> CREATOR = new Parcelable.Creator<StatsCount>() {
        @Override
        public StatsCount createFromParcel(Parcel in) {
            return new StatsCount(in);
        }

        @Override
        public StatsCount[] newArray(int size) {
            return new StatsCount[size];
        }
    };
}
