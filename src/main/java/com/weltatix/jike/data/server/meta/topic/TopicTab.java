/*
 * Parcelable tab definition for a topic page: a type, a name, a view type, a URL and an optional
 * publish button. The public constants give string values for type.
 */
package com.weltatix.jike.data.server.meta.topic;

import android.os.Parcel;

import androidx.annotation.Keep;

import com.weltatix.jike.core.domain.DomainEntity;

@SuppressWarnings("unused")
@Keep
public class TopicTab implements DomainEntity {
    public static final String TYPE_STORY = "STORY";
    public static final String TYPE_FEED = "FEED";
    public static final String TYPE_HYBRID = "HYBRID";

    public String type;
    public String name;
    public String viewType;
    public String url;
    public PublishButton publishButton;

    public TopicTab() {
    }

    /**
     * Writes the four strings and then the publish button, in the same order the Parcel
     * constructor reads them. A null publishButton is written as a null marker and read back as
     * null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeString(viewType);
        dest.writeString(url);
        dest.writeParcelable(publishButton, flags);
    }

    /**
     * Package-private, so only CREATOR and classes in this package can build a TopicTab from a
     * Parcel.
     */
    TopicTab(Parcel in) {
        type = in.readString();
        name = in.readString();
        viewType = in.readString();
        url = in.readString();
        publishButton = in.readParcelable(PublishButton.class.getClassLoader());
    }

    public static final Creator<TopicTab> CREATOR = new Creator<TopicTab>() {
        @Override
        public TopicTab createFromParcel(Parcel in) {
            return new TopicTab(in);
        }

        @Override
        public TopicTab[] newArray(int size) {
            return new TopicTab[size];
        }
    };
}
