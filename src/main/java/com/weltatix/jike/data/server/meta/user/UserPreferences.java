/*
 * A user's settings flags, implemented as a DomainEntity and sent through a Parcel as ten bytes in
 * a fixed order. Nine flags are plain booleans written as 1 or 0. undiscoverableByWeiboUser is a
 * nullable Boolean and uses a third byte value, -1, to keep its unset state. The Parcel
 * constructor must mirror writeToParcel byte for byte.
 */
package com.weltatix.jike.data.server.meta.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.weltatix.jike.core.domain.DomainEntity;

@Keep
public class UserPreferences implements DomainEntity {

    public boolean followedNotificationOn;

    /**
     * Gson maps this field to the JSON key "enableOperationPush", so the Java name differs from
     * the server name.
     */
    @SerializedName(value = "enableOperationPush")
    public boolean operationNotificationOn;

    public boolean enableChatSound;

    public boolean privateTopicSubscribe;

    public boolean saveDataUsageMode;

    /**
     * 是否禁止根据手机号查找用户
     */
    public boolean undiscoverableByPhoneNumber;

    /**
     * 是否禁止根据微博查找用户
     */
    public Boolean undiscoverableByWeiboUser;

    public boolean hideSubscribeTab = false;

    /**
     * A new instance has video autoplay on, while the Parcel constructor overwrites it with the
     * stored byte.
     */
    public boolean autoPlayVideo = true;

    /**
     * 屏蔽陌生人打招呼
     */
    public boolean blockStrangerPoke;

    public UserPreferences() {
    }

    /**
     * Reads the ten bytes in the same order writeToParcel writes them; a mismatch would assign
     * every following flag the wrong value.
     */
    protected UserPreferences(Parcel in) {
        followedNotificationOn = in.readByte() != 0;
        operationNotificationOn = in.readByte() != 0;
        enableChatSound = in.readByte() != 0;
        privateTopicSubscribe = in.readByte() != 0;
        saveDataUsageMode = in.readByte() != 0;
        undiscoverableByPhoneNumber = in.readByte() != 0;
        // Decodes the tri-state byte: -1 gives null, 0 gives false, and any other value gives
        // true.
        byte weiboUserByte = in.readByte();
        undiscoverableByWeiboUser = weiboUserByte == -1 ? null : weiboUserByte != 0;
        hideSubscribeTab = in.readByte() != 0;
        autoPlayVideo = in.readByte() != 0;
        blockStrangerPoke = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(followedNotificationOn ? (byte) 1 : (byte) 0);
        dest.writeByte(operationNotificationOn ? (byte) 1 : (byte) 0);
        dest.writeByte(enableChatSound ? (byte) 1 : (byte) 0);
        dest.writeByte(privateTopicSubscribe ? (byte) 1 : (byte) 0);
        dest.writeByte(saveDataUsageMode ? (byte) 1 : (byte) 0);
        dest.writeByte(undiscoverableByPhoneNumber ? (byte) 1 : (byte) 0);
        // Writes -1 when the Boolean is null, so the reader can tell an unset value from an
        // explicit false (0) or true (1).
        dest.writeByte(undiscoverableByWeiboUser == null ? -1 : undiscoverableByWeiboUser ? (byte) 1 : (byte) 0);
        dest.writeByte(hideSubscribeTab ? (byte) 1 : (byte) 0);
        dest.writeByte(autoPlayVideo ? (byte) 1 : (byte) 0);
        dest.writeByte(blockStrangerPoke ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds UserPreferences from a Parcel through the protected constructor; User reads its
     * nested preferences this way via readParcelable.
     */
    public static final Parcelable.Creator<UserPreferences> CREATOR = new Parcelable.Creator<UserPreferences>() {
        @Override
        public UserPreferences createFromParcel(Parcel parcel) {
            return new UserPreferences(parcel);
        }

        @Override
        public UserPreferences[] newArray(int size) {
            return new UserPreferences[size];
        }
    };
}
