/*
 * Named topic category identified by an alias, with a factory for the built-in hot category and
 * alias checks for hot and subscribed. Only alias and name are parceled.
 */
package com.weltatix.jike.data.server.meta.topic;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.weltatix.jike.data.client.ClientItem;

@Keep
@SuppressWarnings("unused")
public class TopicCategory extends ClientItem {
    private static final String HOT = "hot";
    private static final String SUBSCRIBED = "subscribed";
    public static final String HOT_NAME = "推荐";
    public String alias;
    public String name;
    public transient boolean clicked;

    /**
     * Builds the hot category with alias "hot", HOT_NAME as its name, and clicked set to true;
     * clicked is transient and not parceled, so a parceled copy loses it.
     */
    public static TopicCategory createHotCategory() {
        TopicCategory category = new TopicCategory();
        category.alias = HOT;
        category.name = HOT_NAME;
        category.clicked = true;
        return category;
    }

    /**
     * The literal is the receiver, so a null alias yields false here and in isSubscribed rather
     * than throwing.
     */
    public boolean isHot() {
        return HOT.equals(alias);
    }

    public boolean isSubscribed() {
        return SUBSCRIBED.equals(alias);
    }

    /**
     * Neither this method nor the Parcel constructor touches ClientItem's parcel data, so the two
     * sides stay symmetric: two strings out, two strings in.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.alias);
        dest.writeString(this.name);
    }

    public TopicCategory() {
    }

    protected TopicCategory(Parcel in) {
        this.alias = in.readString();
        this.name = in.readString();
    }

    public static final Creator<TopicCategory> CREATOR = new Creator<TopicCategory>() {
        @Override
        public TopicCategory createFromParcel(Parcel source) {
            return new TopicCategory(source);
        }

        @Override
        public TopicCategory[] newArray(int size) {
            return new TopicCategory[size];
        }
    };
}
