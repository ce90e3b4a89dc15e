/*
 * Carries a user id plus two flags, whether the avatar can be liked and whether it has already
 * been liked, through a Parcel. They travel as one string followed by two bytes.
 */
package com.weltatix.jike.data.server.meta.user;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class UserAvatarStatus implements Parcelable {

    public String id;
    public boolean avatarLikeable;
    public boolean liked;

    /**
     * The only constructor, so new instances come from a Parcel. It reads id, avatarLikeable and
     * liked in the same order writeToParcel writes them.
     */
    protected UserAvatarStatus(Parcel in) {
        this.id = in.readString();
        this.avatarLikeable = in.readByte() != 0;
        this.liked = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Booleans are stored as 1 or 0, and any nonzero byte reads back as true.
        dest.writeByte((byte) (this.avatarLikeable ? 1 : 0));
        dest.writeByte((byte) (this.liked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserAvatarStatus> CREATOR = new Creator<UserAvatarStatus>() {
        @Override
        public UserAvatarStatus createFromParcel(Parcel parcel) {
            return new UserAvatarStatus(parcel);
        }

        @Override
        public UserAvatarStatus[] newArray(int size) {
            return new UserAvatarStatus[size];
        }
    };
}
