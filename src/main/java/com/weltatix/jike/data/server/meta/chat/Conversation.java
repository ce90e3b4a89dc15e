/*
 * Models one conversation with its members, status map, unread count and update time. Identity
 * comes from the server id, or from the local id when the server id is empty. equals prefers
 * localId when both sides have one. Conversations sort by updatedAt in the reverse of DateTime's
 * own order. The class round-trips through a Parcel after TypeNeo's fields, writing and reading
 * the same fields in the same order.
 */
package com.weltatix.jike.data.server.meta.chat;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.collection.ArrayMap;

import com.weltatix.jike.core.json.DateTime;
import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.topic.Topic;
import com.weltatix.jike.data.server.meta.type.TypeNeo;
import com.weltatix.jike.data.server.meta.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对话（实际包含群，非群）
 */
@Keep
public class Conversation extends TypeNeo implements Comparable<Conversation> {

    public static final String STATUS_NORMAL = "NORMAL";
    public static final String STATUS_CHAT = "chat";
    public static final String STATUS_POKE = "poke";
    public static final String STATUS_DISBANDED = "DISBANDED";
    public static final String STATUS_FROZEN = "FROZEN";

    public static final String TYPE_PRIVATE_CHAT = "PRIVATE_CHAT";
    public static final String TYPE_GROUP_CHAT = "GROUP_CHAT";
    public static final String TYPE_POKES_ENTRY = "POKES_ENTRY";

    public static final String MEMBERSHIP_OWNER = "OWNER";
    public static final String MEMBERSHIP_MEMBER = "MEMBER";
    public static final String MEMBERSHIP_KICKED = "KICKED";

    public String id;
    public String name;
    public String description;

    public Picture picture;
    public User user;
    public List<User> members;
    public Topic topic;
    public String membership;
    public String status;
    public int membersCount;
    public boolean isMentioned;
    public boolean silent;
    public String intro;
    public DateTime updatedAt;
    public int unreadCount;
    public Map<String, String> statusMap;

    /**
     * transient keeps these out of Gson JSON, but both are still written to the parcel, so they
     * survive a Parcel round trip.
     */
    public transient String localId;
    public transient String ref;

    /**
     * An object built this way starts with an empty member list, an empty status map and updatedAt
     * from DateTime.invalid(), rather than nulls.
     */
    public Conversation() {
        members = new ArrayList<>();
        updatedAt = DateTime.invalid();
        statusMap = new ArrayMap<>();
    }

    protected Conversation(Parcel in) {
        // super(in) must run first because TypeNeo's fields lead the parcel, matching
        // super.writeToParcel at the top of writeToParcel.
        super(in);
        this.id = in.readString();
        this.type = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.picture = in.readParcelable(Picture.class.getClassLoader());
        this.updatedAt = in.readParcelable(DateTime.class.getClassLoader());
        this.unreadCount = in.readInt();

        // Written as a count followed by key/value string pairs. It is rebuilt here as a HashMap,
        // not the ArrayMap the no-arg constructor uses.
        int statusMapSize = in.readInt();
        this.statusMap = new HashMap<>(statusMapSize);
        for (int i = 0; i < statusMapSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.statusMap.put(key, value);
        }
        this.user = in.readParcelable(User.class.getClassLoader());
        // Pairs with writeTypedList in writeToParcel; a null members list written there reads back
        // as null.
        this.members = in.createTypedArrayList(User.CREATOR);
        this.membersCount = in.readInt();
        this.silent = in.readByte() != 0;
        this.status = in.readString();
        this.membership = in.readString();
        this.topic = in.readParcelable(Topic.class.getClassLoader());
        this.intro = in.readString();
        this.localId = in.readString();
        this.ref = in.readString();
    }

    /**
     * Example: id "" with localId "tmp1" gives "tmp1". A null id also falls back to localId, which
     * may itself be null.
     */
    @Override
    public String id() {
        //id可能为空，需要判断一下
        return TextUtils.isEmpty(id) ? localId : id;
    }

    @Override
    public int compareTo(Conversation another) {
        // The operands are swapped from the usual this-against-other order, so sorting gives the
        // reverse of DateTime's ordering of updatedAt. another.updatedAt must be non-null.
        return another.updatedAt.compareTo(updatedAt);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Conversation) {
            Conversation another = (Conversation) obj;
            // 如果双方的 localId 都不为空，则使用双方的 localId 进行比较。
            if (another.localId != null && localId != null) {
                return localId.equals(another.localId);
            } else {
                // Otherwise ids are compared with TextUtils.equals, so two null ids count as
                // equal. Example: A has localId "x", B has none, both ids are "42", so they are
                // equal.
                return TextUtils.equals(id, another.id);
            }
        } else {
            // Objects that are not Conversations fall through to TypeNeo's equals.
            return super.equals(obj);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeParcelable(this.picture, flags);
        dest.writeParcelable(this.updatedAt, flags);
        dest.writeInt(this.unreadCount);
        // isMentioned is not part of the parcel, so it reads back false on the other side.
        dest.writeInt(this.statusMap.size());
        for (Map.Entry<String, String> entry : this.statusMap.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeParcelable(this.user, flags);
        dest.writeTypedList(this.members);
        dest.writeInt(this.membersCount);
        dest.writeByte(this.silent ? (byte) 1 : (byte) 0);
        dest.writeString(this.status);
        dest.writeString(this.membership);
        dest.writeParcelable(this.topic, flags);
        dest.writeString(this.intro);
        dest.writeString(this.localId);
        dest.writeString(this.ref);
    }

    public static final Parcelable.Creator<Conversation> CREATOR = new Parcelable.Creator<Conversation>() {
        @Override
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        @Override
        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
