/*
 * Parcelable item pairing a list of users with an optional topic bulletin, stored after
 * ClientItem's own parcel data.
 */
package com.weltatix.jike.data.server.meta.topic;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.List;

@Keep
public class InvolvedUser extends ClientItem {
    public List<User> users = new ArrayList<>();
    public TopicBulletin bulletin;

    public InvolvedUser() {

    }

    /**
     * Superclass data goes first and the Parcel constructor reads it first through super(in).
     * writeTypedList stores no per-element class name, so the list must be read back with
     * User.CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.users);
        dest.writeParcelable(this.bulletin, flags);
    }

    protected InvolvedUser(Parcel in) {
        super(in);
        this.users = in.createTypedArrayList(User.CREATOR);
        this.bulletin = in.readParcelable(TopicBulletin.class.getClassLoader());
    }

    public static final Creator<InvolvedUser> CREATOR = new Creator<InvolvedUser>() {
        @Override
        public InvolvedUser createFromParcel(Parcel source) {
            return new InvolvedUser(source);
        }

        @Override
        public InvolvedUser[] newArray(int size) {
            return new InvolvedUser[size];
        }
    };
}
