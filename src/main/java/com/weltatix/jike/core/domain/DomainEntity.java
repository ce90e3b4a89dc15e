package com.weltatix.jike.core.domain;

import android.os.Parcelable;

/**
 * Base type of the app's data objects: each one can travel in a Parcel.
 */
public interface DomainEntity extends Parcelable {

    @Override
    default int describeContents() {
        return 0;
    }
}
