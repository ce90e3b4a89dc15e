/*
 * Holds a category with its icon, picture and avatar URLs, name, count and topics, parcelled in a
 * fixed field order. The transient ref and anim fields are not written to the parcel. A Category
 * rebuilt from a parcel therefore has ref null and anim back at its default of true.
 */
package com.weltatix.jike.data.server.meta.category;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;
import com.weltatix.jike.data.server.meta.topic.Topic;

import java.util.ArrayList;
import java.util.List;

@Keep
public class Category extends ClientItem {
    public transient String ref;

    public int id;
    public String iconUrl;
    public String pictureUrl;
    public String avatarUrl;
    public String name;
    public int count;
    public List<Topic> topics = new ArrayList<>();

    public transient boolean anim = true;

    public Category() {
    }

    /**
     * Reads fields in exactly writeToParcel's order: id, three URLs, name, count, then topics. The
     * topics list is created fresh before readList fills it.
     */
    protected Category(Parcel in) {
        id = in.readInt();
        iconUrl = in.readString();
        pictureUrl = in.readString();
        avatarUrl = in.readString();
        name = in.readString();
        count = in.readInt();
        topics = new ArrayList<>();
        in.readList(this.topics, Topic.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(iconUrl);
        dest.writeString(pictureUrl);
        dest.writeString(avatarUrl);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeList(topics);
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
