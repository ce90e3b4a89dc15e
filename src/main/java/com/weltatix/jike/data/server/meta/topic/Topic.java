/*
 * Server model of a topic, carried between Android components as a Parcelable. Its identity is the
 * stable id built from id() plus extraId(), and that id drives equals and hashCode, so a subclass
 * that overrides extraId gets a distinct identity. Several accessors turn nullable fields into
 * fixed defaults: an empty intro, empty picture URLs, and a "header" section. writeToParcel and
 * the Parcel constructor must list fields in the same order, after the TypeNeo superclass data,
 * and nested models such as ActivitySection, TopicTab, InvolvedUser and TopicGuides are parceled
 * through their own Parcelable code.
 */
package com.weltatix.jike.data.server.meta.topic;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.json.DateTime;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.util.Nulls;
import com.weltatix.jike.data.client.ability.StableIdentifiable;
import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.chat.Conversation;
import com.weltatix.jike.data.server.meta.tips.TopicGuides;
import com.weltatix.jike.data.server.meta.type.TypeNeo;
import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Keep
@SuppressWarnings({"SameParameterValue", "unused", "WeakerAccess"})
public class Topic extends TypeNeo {

    // One shared placeholder instance; its id is assigned in the static block right after
    // construction.
    public static final Topic NONE = new Topic();

    static {
        NONE.id = String.valueOf(-1);
    }

    public String id;
    public String content;
    public String label;
    protected String intro;
    public long subscribersCount;
    protected Picture squarePicture;
    public String topicType;
    public boolean enableForUserPost;

    // Declared as Object, so it cannot be parceled directly; writeToParcel stores it as a JSON
    // string and the Parcel constructor parses that string back as Object.
    public Object refRemark;
    // Transient and absent from writeToParcel, so a Topic rebuilt from a Parcel starts with
    // tracked false and recommendTopic null.
    public transient boolean tracked;
    public transient Topic recommendTopic;

    // These start as DateTime.invalid() rather than null; the Parcel constructor replaces them
    // with whatever was written, which is null if a field was null at write time.
    public DateTime timeForRank = DateTime.invalid();
    public DateTime lastMessagePostTime = DateTime.invalid();
    public DateTime createdAt = DateTime.invalid();
    public DateTime updatedAt = DateTime.invalid();
    public DateTime topicPublishDate = DateTime.invalid();

    public User maintainer;
    // Raw status value; isSubscribed treats every non-zero value as subscribed.
    public int subscribedStatusRawValue;

    public String ref = "";
    public String source;
    public List<ActivitySection> activitySections = new ArrayList<>();
    public boolean enablePictureComments;
    public boolean isVerified;
    public boolean isUserTopicAdmin;
    // Default display strings that stay in place unless data overrides them; the Parcel
    // constructor always overwrites them with the written values.
    public String subscribersTextSuffix = "人加入";
    public String subscribersDescription = "";
    public String subscribersName = "人";
    public String friendsAlsoSubscribe;
    public String recentPost;
    public Tip tips;
    public boolean inShortcuts;
    /**
     * 首次进入页面时展示的 tab
     */
    public String entryTab;
    // Created empty so the Parcel constructor can append into them with readList.
    public List<TopicTab> tabs = new ArrayList<>();
    public List<Conversation> groupChats = new ArrayList<>();
    public int groupChatBadge;

    public InvolvedUser involvedUsers;

    public TopicGuides guides;
    public String likeIcon;
    protected String preferSection;

    public Topic() {

    }

    public Topic(String id) {
        this.id = id;
    }

    // Returns the empty string in place of a null intro.
    public String intro() {
        return Nulls.stringOrEmpty(intro);
    }

    // Adds type "topic" only when the superclass map has no "type" key, so a value already set
    // upstream wins; a map holding type "x" comes back unchanged. The superclass map must be
    // mutable.
    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> properties = super.eventProperties();
        if (!properties.containsKey("type")) {
            properties.put("type", "topic");
        }
        return properties;
    }

    public void setSubscribersCount(long subscribersCount) {
        this.subscribersCount = subscribersCount;
    }

    public void setContent(String content) {
        this.content = content;
    }

    // Case-insensitive match on topicType, e.g. "custom" also counts; with the literal as
    // receiver, a null topicType gives false here and in isOfficialTopic.
    public boolean isCustomTopic() {
        return "CUSTOM".equalsIgnoreCase(topicType);
    }

    public boolean isOfficialTopic() {
        return "OFFICIAL".equalsIgnoreCase(topicType);
    }

    // Suffix appended to id() in stableId. It is empty here, so a plain Topic's stable id is just
    // id(), and a subclass can override it to keep its stable ids apart from a Topic with the same
    // id.
    protected String extraId() {
        return "";
    }

    public boolean hasMaintainer() {
        return this.maintainer != null;
    }

    public String preferThumbnailUrl() {
        return squarePicture != null ? squarePicture.preferThumbnailUrl() : "";
    }

    public String preferMiddleUrl() {
        return squarePicture != null ? squarePicture.preferMiddleUrl() : "";
    }

    // Falls back to preferMiddleUrl only when squarePicture is null, and that call then returns
    // the empty string.
    public String preferOriginalUrl() {
        return squarePicture != null ? squarePicture.picUrl : preferMiddleUrl();
    }

    public boolean isSubscribed() {
        return subscribedStatusRawValue != 0;
    }

    // Null and empty both map to "header": "" gives "header", while "tabs" stays "tabs".
    public String preferSection() {
        return TextUtils.isEmpty(preferSection) ? "header" : preferSection;
    }


    // Compares stable ids with any StableIdentifiable, not just a Topic, so a Topic equals any
    // such object whose stableId matches. Other objects go to super.equals.
    @Override
    public boolean equals(Object o) {
        return o instanceof StableIdentifiable
                ? this.stableId().equals(((StableIdentifiable) o).stableId())
                : super.equals(o);
    }

    // Hashes the stable id only, in line with equals: 17 * 31 plus the stable id's hash code.
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + this.stableId().hashCode();
        return result;
    }

    @Override
    public String stableId() {
        return this.id() + this.extraId();
    }

    // Writes superclass data first, then each field in a fixed order that the Parcel constructor
    // reads back one for one. A new field must sit at the same position in both methods, or every
    // later read shifts. Booleans go as single bytes, 1 or 0.
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.content);
        dest.writeLong(this.subscribersCount);
        dest.writeParcelable(this.squarePicture, flags);
        dest.writeString(this.topicType);
        dest.writeByte(this.enableForUserPost ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.timeForRank, flags);
        dest.writeParcelable(this.lastMessagePostTime, flags);
        dest.writeParcelable(this.createdAt, flags);
        dest.writeParcelable(this.updatedAt, flags);
        dest.writeParcelable(this.topicPublishDate, flags);
        dest.writeParcelable(this.maintainer, flags);
        dest.writeInt(this.subscribedStatusRawValue);
        dest.writeString(this.ref);
        // An Object field cannot be written as-is, so it goes through JSON text.
        dest.writeString(JsonUtil.toJson(this.refRemark));
        dest.writeString(this.friendsAlsoSubscribe);
        dest.writeByte(this.enablePictureComments ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVerified ? (byte) 1 : (byte) 0);
        dest.writeByte((byte) (this.isUserTopicAdmin ? 1 : 0));
        // writeList stores each element together with its class, so readList needs a class loader
        // that can load ActivitySection.
        dest.writeList(this.activitySections);
        dest.writeString(this.subscribersTextSuffix);
        dest.writeParcelable(this.tips, flags);
        dest.writeByte(this.inShortcuts ? (byte) 1 : (byte) 0);
        dest.writeString(this.entryTab);
        dest.writeList(this.tabs);
        dest.writeParcelable(this.involvedUsers, flags);
        dest.writeParcelable(this.guides, flags);
        dest.writeString(this.likeIcon);
        dest.writeString(this.recentPost);
        dest.writeString(this.preferSection);
        dest.writeString(this.subscribersDescription);
        dest.writeString(this.subscribersName);
        dest.writeList(this.groupChats);
        dest.writeInt(this.groupChatBadge);
        dest.writeString(this.label);
        dest.writeString(this.intro);
    }

    // Mirrors writeToParcel step for step. Field initializers run before this body, so the lists
    // are already empty ArrayLists for readList to fill, and defaults such as ref are overwritten
    // by the values read.
    protected Topic(Parcel in) {
        super(in);
        this.id = in.readString();
        this.content = in.readString();
        this.subscribersCount = in.readLong();
        this.squarePicture = in.readParcelable(Picture.class.getClassLoader());
        this.topicType = in.readString();
        // Any non-zero byte reads back as true.
        this.enableForUserPost = in.readByte() != 0;
        this.timeForRank = in.readParcelable(DateTime.class.getClassLoader());
        this.lastMessagePostTime = in.readParcelable(DateTime.class.getClassLoader());
        this.createdAt = in.readParcelable(DateTime.class.getClassLoader());
        this.updatedAt = in.readParcelable(DateTime.class.getClassLoader());
        this.topicPublishDate = in.readParcelable(DateTime.class.getClassLoader());
        this.maintainer = in.readParcelable(User.class.getClassLoader());
        this.subscribedStatusRawValue = in.readInt();
        this.ref = in.readString();
        // Parses the JSON string written for refRemark back as a plain Object.
        this.refRemark = JsonUtil.fromJson(in.readString(), Object.class);
        this.friendsAlsoSubscribe = in.readString();
        this.enablePictureComments = in.readByte() != 0;
        this.isVerified = in.readByte() != 0;
        this.isUserTopicAdmin = in.readByte() != 0;
        in.readList(this.activitySections, ActivitySection.class.getClassLoader());
        this.subscribersTextSuffix = in.readString();
        this.tips = in.readParcelable(Tip.class.getClassLoader());
        this.inShortcuts = in.readByte() != 0;
        this.entryTab = in.readString();
        in.readList(this.tabs, TopicTab.class.getClassLoader());
        this.involvedUsers = in.readParcelable(InvolvedUser.class.getClassLoader());
        this.guides = in.readParcelable(TopicGuides.class.getClassLoader());
        this.likeIcon = in.readString();
        this.recentPost = in.readString();
        this.preferSection = in.readString();
        this.subscribersDescription = in.readString();
        this.subscribersName = in.readString();
        in.readList(this.groupChats, Conversation.class.getClassLoader());
        this.groupChatBadge = in.readInt();
        this.label = in.readString();
        this.intro = in.readString();
    }

    public static final Creator<Topic> CREATOR = new Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    // Parcelable wrapper for a single in-comment tip string, held by Topic as its tips field.
    @Keep
    public static class Tip implements Parcelable {
        public String inComment;

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.inComment);
        }

        public Tip() {
        }

        protected Tip(Parcel in) {
            this.inComment = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Tip> CREATOR = new Creator<Tip>() {
            @Override
            public Tip createFromParcel(Parcel source) {
                return new Tip(source);
            }

            @Override
            public Tip[] newArray(int size) {
                return new Tip[size];
            }
        };
    }
}
