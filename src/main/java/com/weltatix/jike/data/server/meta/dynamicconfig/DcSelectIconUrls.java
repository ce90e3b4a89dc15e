/*
 * Pairs an unselected and a selected icon address and moves them through an Android Parcel, with
 * CREATOR rebuilding instances on the reading side.
 */
package com.weltatix.jike.data.server.meta.dynamicconfig;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

@Keep
public class DcSelectIconUrls implements DomainEntity {

    public String unselectedIconUrl;
    public String selectedIconUrl;

    public DcSelectIconUrls() {
    }

    /**
     * Reads the two strings in the order writeToParcel writes them; changing one order without the
     * other swaps the two addresses.
     */
    protected DcSelectIconUrls(Parcel in) {
        unselectedIconUrl = in.readString();
        selectedIconUrl = in.readString();
    }

    public static final Parcelable.Creator<DcSelectIconUrls> CREATOR = new Parcelable.Creator<DcSelectIconUrls>() {
        @Override
        public DcSelectIconUrls createFromParcel(Parcel in) {
            return new DcSelectIconUrls(in);
        }

        @Override
        public DcSelectIconUrls[] newArray(int size) {
            return new DcSelectIconUrls[size];
        }
    };

    /**
     * Flags are unused because both fields are plain strings.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unselectedIconUrl);
        dest.writeString(selectedIconUrl);
    }
}
