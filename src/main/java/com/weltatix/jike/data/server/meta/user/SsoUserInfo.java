/*
 * A Parcelable with no fields: it writes and reads nothing, so an unparceled instance is always a
 * new, empty one.
 */
package com.weltatix.jike.data.server.meta.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

/**
 * The account a user bound from another platform (weibo, wechat, qq). Nothing reads its fields.
 */
@Keep
public class SsoUserInfo implements DomainEntity {

    public SsoUserInfo() {
    }

    /**
     * Reads nothing, matching writeToParcel, which writes nothing; if the two differed, later
     * values in the same Parcel would be misread.
     */
    protected SsoUserInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<SsoUserInfo> CREATOR = new Parcelable.Creator<SsoUserInfo>() {
        @Override
        public SsoUserInfo createFromParcel(Parcel in) {
            return new SsoUserInfo(in);
        }

        @Override
        public SsoUserInfo[] newArray(int size) {
            return new SsoUserInfo[size];
        }
    };
}
