/*
 * A Parcelable set of four int counters for a profile; counters the server leaves out stay 0, and
 * parceling writes the four ints in declaration order.
 */
package com.weltatix.jike.data.server.meta.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

/**
 * Counts shown on a profile: likes the user's posts got, how many of them were highlighted, how many
 * users the user follows and how many follow the user.
 */
@Keep
public class StatsCount implements DomainEntity {

    public int liked;
    public int highlightedPersonalUpdates;
    public int followingCount;
    public int followedCount;

    public StatsCount() {
    }

    protected StatsCount(Parcel in) {
        // The reads must mirror writeToParcel; swapping two lines here would quietly swap, say,
        // followingCount and followedCount after a round trip, since all four are ints.
        liked = in.readInt();
        highlightedPersonalUpdates = in.readInt();
        followingCount = in.readInt();
        followedCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(liked);
        dest.writeInt(highlightedPersonalUpdates);
        dest.writeInt(followingCount);
        dest.writeInt(followedCount);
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
