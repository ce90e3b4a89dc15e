/*
 * A comment on a target, extending UserMessage with a nesting level, reply counts, hot replies,
 * the replied-to comment and the target identity. stableId, equals and hashCode all derive from
 * the id, target type, target id and hot flag. commentEquals ignores the hot flag when updateSelf
 * decides whether to copy fresh state. Page names propagate to hot replies and the author.
 */
package com.weltatix.jike.data.server.meta.type.message;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.weltatix.jike.core.util.Nulls;
import com.weltatix.jike.data.client.ability.StableIdentifiable;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

import io.belvinor.android.sdk.collection.ListExtKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 评论
 */
@Keep
public class Comment extends UserMessage {

    // PRIMARY/SECONDARY/TERTIARY
    public int level;
    // 评论被回复的数量
    public int replyCount;

    public Comment replyToComment;
    public List<Comment> hotReplies = new ArrayList<>();
    public String targetType;
    public String targetId;
    public String threadId;
    /**
     * Client-side flags that are neither parcelled nor read by Gson.
     */
    public transient boolean disableShowReply;
    public transient boolean isHot;
    @SerializedName("hideable")
    public boolean hidable;
    public boolean deletable;

    public Comment() {
    }

    protected Comment(Parcel in) {
        super(in);
        targetType = in.readString();
        targetId = in.readString();
        threadId = in.readString();
        level = in.readInt();
        replyCount = in.readInt();
        in.readList(hotReplies, Comment.class.getClassLoader());
        replyToComment = in.readParcelable(Comment.class.getClassLoader());
        hidable = in.readByte() != 0;
    }

    public
    @NonNull
    String screenName() {
        // Gives an empty string, not null, when the author is missing, while username() gives
        // null.
        if (user == null) {
            return "";
        }
        return user.screenName();
    }

    public String username() {
        return user != null ? user.username : null;
    }

    @Override
    public void setPageName(@NonNull String sourcePageName, @NonNull String currentPageName) {
        super.setPageName(sourcePageName, currentPageName);
        for (Comment c : hotReplies) {
            c.setPageName(sourcePageName, currentPageName);
        }
        if (user != null) {
            user.setPageName(sourcePageName, currentPageName);
        }
    }

    @Override
    public boolean updateSelf(Object data) {
        if (data instanceof Comment) {
            Comment comment = (Comment) data;
            // Only a distinct object with the same id, target id and target type is merged. Its
            // counts, flags, pictures, status and content are copied, and true is returned. Any
            // other data leaves this comment unchanged and returns false.
            if (commentEquals(comment) && this != comment) {
                liked = comment.liked;
                collected = comment.collected;
                likeCount = comment.likeCount;
                commentCount = comment.commentCount;
                repostCount = comment.repostCount;
                ListExtKt.replace(pictures, comment.pictures);
                status = comment.status;
                replyCount = comment.replyCount;
                content = comment.content;
                return true;
            }
        }
        return false;
    }


    public boolean canShowReply() {
        return !disableShowReply && replyToComment != null;
    }

    public boolean isOfficialMessageComment() {
        return Message.isOfficial(targetType);
    }

    @Override
    public String stableId() {
        // Joins the four parts with no separator, so "c1", "POST", "p9" and false give
        // "c1POSTp9false". The same comment shown as hot gets a different id.
        return String.format("%s%s%s%s", id, targetType, targetId, isHot);
    }

    @Override
    public boolean equals(Object o) {
        // Any StableIdentifiable with the same stable id counts as equal, even one of another
        // class.
        if (o instanceof StableIdentifiable) {
            StableIdentifiable id = (StableIdentifiable) o;
            return stableId().equals(id.stableId());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return 17 * 31 + stableId().hashCode();
    }

    public boolean commentEquals(Comment comment) {
        return TextUtils.equals(id, comment.id)
                && TextUtils.equals(targetId, comment.targetId)
                && TextUtils.equals(targetType, comment.targetType);
    }

    public boolean isPrimary() {
        // Level 1 is the top level. isPrimaryReplied also needs at least one reply.
        return level == 1;
    }

    public boolean isPrimaryReplied() {
        return isPrimary() && replyCount > 0;
    }

    public boolean hasTextContent() {
        return !TextUtils.isEmpty(getTextContent());
    }

    @Override
    public String getContent() {
        // Appends the literal "[图片]" when hasPic() is true, so text "hi" gives "hi[图片]".
        return String.format(Locale.CHINA, "%s%s", getTextContent(), hasPic() ? "[图片]" : "");
    }

    /**
     * 二级评论不显示 "显示回复"
     */
    public void disableShowReplyIfNeed() {
        // Once set, canShowReply returns false even when a replied-to comment exists.
        if (level == 2) {
            disableShowReply = true;
        }
    }

    public String getTextContent() {
        // Null content yields "". Each carriage return becomes a newline, so "a\r\nb" becomes
        // "a\n\nb".
        return Nulls.stringOrEmpty(content).replaceAll("\\r", "\n");
    }

    @Override
    public String markContent() {
        return getTextContent();
    }

    public boolean isTarget(TypeNeo typeNeo) {
        // Both the target type and the target id must equal the item's type and id(), and null
        // matches only null.
        return TextUtils.equals(targetType, typeNeo.type) && TextUtils.equals(targetId, typeNeo.id());
    }


    @Override
    public Map<String, Object> getReadExtraParams() {
        Map<String, Object> params = super.getReadExtraParams();
        params.put("targetType", targetType);
        return params;
    }

    public static final Parcelable.Creator<Comment> CREATOR = new Parcelable.Creator<Comment>() {
        public Comment parseComment(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newCommentArray(int size) {
            return new Comment[size];
        }

        @Override
        public Comment createFromParcel(Parcel in) {
            return parseComment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return newCommentArray(size);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Appends, in the order the Parcel constructor reads them, the target type, target id,
        // thread id, level, reply count, hot replies, replied-to comment, and hidable as a byte of
        // 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeString(targetType);
        dest.writeString(targetId);
        dest.writeString(threadId);
        dest.writeInt(level);
        dest.writeInt(replyCount);
        dest.writeList(hotReplies);
        dest.writeParcelable(replyToComment, flags);
        dest.writeByte((byte) (hidable ? 1 : 0));
    }

}
