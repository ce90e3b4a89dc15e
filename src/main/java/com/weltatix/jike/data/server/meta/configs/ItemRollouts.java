/*
 * Per-item experiment settings that can be passed inside an Android Parcel. Both the outer class
 * and WmpShare write their fields in writeToParcel and read them back in the same order in the
 * protected Parcel constructor. CREATOR gives the platform a way to rebuild each class.
 */
package com.weltatix.jike.data.server.meta.configs;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

/**
 * 客户端实验配置
 */
@Keep
public class ItemRollouts implements DomainEntity {
    public WmpShare wmpShare;

    @Keep
    public static class WmpShare implements DomainEntity {
        public String id;
        public String path;

        public WmpShare() {

        }

        /**
         * The reads must stay in the same order as the writes in writeToParcel: id first, then
         * path.
         */
        protected WmpShare(Parcel in) {
            id = in.readString();
            path = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.path);
        }

        /**
         * The platform looks up this static field to rebuild instances from a Parcel.
         */
        public static final Parcelable.Creator<WmpShare> CREATOR = new Parcelable.Creator<WmpShare>() {
            @Override
            public WmpShare createFromParcel(Parcel source) {
                return new WmpShare(source);
            }

            @Override
            public WmpShare[] newArray(int size) {
                return new WmpShare[size];
            }
        };
    }

    public ItemRollouts() {
    }

    protected ItemRollouts(Parcel in) {
        // A null wmpShare is written as a null marker and read back as null.
        wmpShare = in.readParcelable(WmpShare.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags are passed through unchanged to the nested object.
        dest.writeParcelable(this.wmpShare, flags);
    }

    public static final Parcelable.Creator<ItemRollouts> CREATOR = new Parcelable.Creator<ItemRollouts>() {
        @Override
        public ItemRollouts createFromParcel(Parcel source) {
            return new ItemRollouts(source);
        }

        @Override
        public ItemRollouts[] newArray(int size) {
            return new ItemRollouts[size];
        }
    };
}
