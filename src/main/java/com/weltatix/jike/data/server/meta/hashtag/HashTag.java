/*
 * A hashtag model that carries text, pictures, stats, related topics and tabs, and can be passed
 * between Android components as a Parcelable. writeToParcel writes the parent TypeNeo state first,
 * then this class's fields in a fixed order. The Parcel constructor reads them back in that same
 * order, so the two must change together.
 */
package com.weltatix.jike.data.server.meta.hashtag;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.weltatix.jike.data.server.meta.topic.Topic;
import com.weltatix.jike.data.server.meta.topic.TopicTab;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

import java.util.ArrayList;
import java.util.List;

@Keep
public class HashTag extends TypeNeo {
    public List<Topic> relatedTopics = new ArrayList<>();
    public List<TopicTab> tabs = new ArrayList<>();

    public HashTag() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; one mismatch shifts every later
     * value into the wrong field.
     */
    protected HashTag(Parcel in) {
        super(in);
        id = in.readString();
        content = in.readString();
        description = in.readString();
        source = in.readString();
        backgroundPictureUrl = in.readString();
        statsText = in.readString();
        // The lists are rebuilt through each element type's CREATOR, matching the typed-list
        // writes below.
        relatedTopics = in.createTypedArrayList(Topic.CREATOR);
        tabs = in.createTypedArrayList(TopicTab.CREATOR);
        entryTab = in.readString();
        squarePictureUrl = in.readString();
    }

    public static final Parcelable.Creator<HashTag> CREATOR = new Parcelable.Creator<HashTag>() {
        @Override
        public HashTag createFromParcel(Parcel in) {
            return new HashTag(in);
        }

        @Override
        public HashTag[] newArray(int size) {
            return new HashTag[size];
        }
    };

    public String id;
    public String description;
    public String backgroundPictureUrl;
    public String squarePictureUrl;
    public String statsText;
    public String source;
    public String entryTab;
    /**
     * Protected so that reads go through getContent or getRawContent.
     */
    protected String content;

    /**
     * Not written to the parcel, so it is false again after a round trip.
     */
    public transient boolean tracked;

    /**
     * Prepends a hash sign to the stored text; for example, content "travel" gives "#travel".
     */
    public String getContent() {
        return "#" + getRawContent();
    }

    /**
     * Returns the text without the hash sign.
     */
    public String getRawContent() {
        return content;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(content);
        dest.writeString(description);
        dest.writeString(source);
        dest.writeString(backgroundPictureUrl);
        dest.writeString(statsText);
        // Written as typed lists so the constructor can rebuild them with Topic.CREATOR and
        // TopicTab.CREATOR.
        dest.writeTypedList(relatedTopics);
        dest.writeTypedList(tabs);
        dest.writeString(entryTab);
        dest.writeString(squarePictureUrl);
    }
}
