/*
 * A UgcMessage pointing at a target message and optionally a comment it replies to; targetType,
 * target and replyToComment are parceled in that order after the inherited fields.
 */
package com.weltatix.jike.data.server.meta.type.message;

import android.os.Parcel;

import androidx.annotation.Keep;

@Keep
public class Repost extends UgcMessage {
    public String targetType;
    public Message target;
    public Comment replyToComment;

    public boolean isTargetDeleted() {
        // A missing target counts as deleted, as does one whose status is DELETED.
        return target == null || target.isDeleted();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(targetType);
        dest.writeParcelable(target, flags);
        dest.writeParcelable(replyToComment, flags);
    }

    protected Repost(Parcel in) {
        super(in);
        targetType = in.readString();
        // writeParcelable records the concrete class, so a subclass target such as OfficialMessage
        // comes back as that subclass.
        target = in.readParcelable(Message.class.getClassLoader());
        replyToComment = in.readParcelable(Comment.class.getClassLoader());
    }

    public Repost() {
    }

    public static final Creator<Repost> CREATOR = new Creator<Repost>() {
        @Override
        public Repost createFromParcel(Parcel in) {
            return new Repost(in);
        }

        @Override
        public Repost[] newArray(int size) {
            return new Repost[size];
        }
    };
}
