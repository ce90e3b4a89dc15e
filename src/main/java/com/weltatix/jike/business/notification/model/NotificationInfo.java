/*
 * Builds a flat record of target id and type, comment id, display name and the picture-comment
 * flag, from either a Comment or an ActionItem. The private constructor leaves the two static
 * factories as the only way to get one. Fields that a branch does not set stay null.
 */
package com.weltatix.jike.business.notification.model;

import android.text.TextUtils;

import com.weltatix.jike.data.server.meta.type.message.Comment;
import com.weltatix.jike.data.server.meta.type.notification.ActionItem;

/**
 * notification info
 */
public class NotificationInfo {
    public String targetId;
    public String targetType;
    public String commentId;
    public String screenName;
    public boolean enablePictureComments;

    private NotificationInfo() {
    }

    public static NotificationInfo fromComment(Comment comment) {
        NotificationInfo notificationInfo = new NotificationInfo();
        notificationInfo.commentId = comment.id;
        notificationInfo.targetId = comment.targetId;
        notificationInfo.targetType = comment.targetType;
        notificationInfo.screenName = comment.screenName();
        notificationInfo.enablePictureComments = comment.enablePictureComments;
        return notificationInfo;
    }

    /**
     * Picks which ids fill the fields by action type. Every path then reads users.get(0), so the
     * item needs at least one user.
     */
    public static NotificationInfo fromActionItem(ActionItem item) {
        NotificationInfo notificationInfo = new NotificationInfo();
        // A mention on a comment keeps the comment id plus its target. A mention elsewhere makes
        // the item itself the target, typed by sourceType, and leaves commentId null.
        if (item.typeEquals("MENTION")) {
            if (TextUtils.equals(item.sourceType, "COMMENT")) {
                notificationInfo.commentId = item.id;
                notificationInfo.targetId = item.targetId;
                notificationInfo.targetType = item.targetType;
            } else {
                notificationInfo.targetId = item.id;
                notificationInfo.targetType = item.sourceType;
            }
        } else if (item.typeEquals("ANSWER")) {
            notificationInfo.targetId = item.id;
            notificationInfo.targetType = item.type;
        } else {
            notificationInfo.commentId = item.id;
            notificationInfo.targetId = item.targetId;
            notificationInfo.targetType = item.targetType;
        }
        notificationInfo.screenName = item.users.get(0).screenName();
        notificationInfo.enablePictureComments = item.enablePictureComments;
        return notificationInfo;
    }
}
