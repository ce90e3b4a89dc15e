/*
 * A Message with an attached User, parceled after every inherited field and read back at the same
 * position by its Parcel constructor.
 */
package com.weltatix.jike.data.server.meta.type.message;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.user.User;

@Keep
public class UserMessage extends Message {
    /**
     * Not touched by the inherited updateSelf, so merging from another copy leaves the user as it
     * was.
     */
    public User user;

    protected UserMessage(Parcel in) {
        super(in);
        user = in.readParcelable(User.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(user, flags);
    }

    public UserMessage() {
    }

    public static final Creator<UserMessage> CREATOR = new Creator<UserMessage>() {
        @Override
        public UserMessage createFromParcel(Parcel in) {
            return new UserMessage(in);
        }

        @Override
        public UserMessage[] newArray(int size) {
            return new UserMessage[size];
        }
    };
}
