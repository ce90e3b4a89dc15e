/*
 * Models one server notification built from an action item (who did what) and a reference item
 * (what it was done to), and derives display labels, read-tracking ids and event properties from
 * them. type() is the action item's type, so most logic switches on actionItem.type. Read tracking
 * is delegated to the action item when it implements ReadTrackItem. setPageName fans the page
 * context out to both nested items and, through ActionItem, to its users.
 */
package com.weltatix.jike.data.server.meta.type.notification;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.json.DateTime;
import com.weltatix.jike.data.client.ability.ReadTrackItem;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

import java.util.HashMap;
import java.util.Map;

/**
 * Notification object from server.
 */
@Keep
public class Notification extends TypeNeo implements ReadTrackItem {

    public String id;
    /**
     * Starts as DateTime.invalid() rather than null, so a notification without a timestamp still
     * holds a DateTime object.
     */
    public DateTime updatedAt = DateTime.invalid();
    /**
     * Empty by default; getViewSourceString switches on it, and a Java string switch on null
     * throws.
     */
    public String linkType = "";
    public String linkUrl;
    public ActionItem actionItem;
    public ReferenceItem referenceItem;
    public NotificationExtra extra;
    public boolean stoppable;
    public boolean stopped;
    private Map<String, String> eventMap = new HashMap<>();

    /**
     * Two notifications share a target when their type fields match and this notification's
     * reference item equals the other's. A null reference item on this side always gives false.
     */
    public boolean targetEquals(Notification n) {
        return n != null
                && TextUtils.equals(n.type, type)
                && referenceItem != null
                && referenceItem.equals(n.referenceItem);
    }

    /**
     * Requires a non-null actionItem; type() and the other action checks dereference it directly
     * as well.
     */
    public boolean isActionValid() {
        return actionItem.isValid();
    }

    public boolean isAnswerAction() {
        return TextUtils.equals(actionItem.type, "ANSWER");
    }

    public boolean isFollowAction() {
        return TextUtils.equals(actionItem.type, "FOLLOW");
    }

    public boolean isMergedMentionsAction() {
        return TextUtils.equals(actionItem.type, "MERGED_MENTION");
    }

    public boolean isReferenceValid() {
        return referenceItem != null && referenceItem.isValid();
    }

    public boolean hasLink() {
        return !TextUtils.isEmpty(linkUrl);
    }

    @Override
    public String type() {
        return actionItem.type;
    }

    @Override
    public String getReadId() {
        // instanceof is false for null, so a missing action item also falls through to the empty
        // id, and below to a fresh empty map.
        if (actionItem instanceof ReadTrackItem) {
            return ((ReadTrackItem) actionItem).getReadId();
        }
        return "";
    }

    @Override
    public Map<String, Object> getReadExtraParams() {
        if (actionItem instanceof ReadTrackItem) {
            return ((ReadTrackItem) actionItem).getReadExtraParams();
        }
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> eventProperties() {
        // Starts from the base class's properties and adds six keys. The private getters below
        // substitute an empty string for a missing nested item, so an absent action or reference
        // item yields empty values instead of a NullPointerException.
        Map<String, Object> properties = super.eventProperties();
        properties.put("extra_id", id());
        properties.put("action_type", getActionType());
        properties.put("reference_id", getReferenceItemId());
        properties.put("reference_type", getReferenceType());
        properties.put("action_id", getActionId());
        properties.put("source_type", getSourceType());

        return properties;
    }

    private String getReferenceItemId() {
        return referenceItem != null ? referenceItem.id : "";
    }

    private String getReferenceType() {
        return referenceItem != null ? referenceItem.type : "";
    }

    private String getSourceType() {
        return actionItem != null ? actionItem.sourceType : "";
    }

    private String getActionType() {
        return actionItem != null ? actionItem.type : "";
    }

    private String getActionId() {
        return actionItem != null ? actionItem.id : "";
    }


    @Override
    public void setPageName(String fromPageName, String fromPageSource) {
        // The base class stores the page context first, then each present nested item gets the
        // same values.
        super.setPageName(fromPageName, fromPageSource);
        if (referenceItem != null) {
            referenceItem.setPageName(fromPageName, fromPageSource);
        }
        if (actionItem != null) {
            actionItem.setPageName(fromPageName, fromPageSource);
        }
    }


    public String getActionString() {
        final StringBuilder builder = new StringBuilder();

        // The action type picks the verb phrase and, for COMMENT, LIKE and REPOST,
        // referenceItem.type picks the object. Example: action LIKE on reference ANSWER gives
        // "赞了你的" then "回答"; an unknown action type gives an empty string. actionItem and its type
        // must be non-null, and so must referenceItem and its type in those three branches, since
        // a string switch on null throws.
        switch (actionItem.type) {
            case "COMMENT": {
                if ("STORY".equals(referenceItem.type)) {
                    builder.append("给你的日记留言了");
                } else {
                    // A reply to a comment and a comment on other content get different verbs; the
                    // reference's targetType then adds a suffix for ANSWER or STORY, and none
                    // otherwise.
                    builder.append("COMMENT".equals(referenceItem.type) ? "回复了你" : "评论了你");
                    if (TextUtils.equals(referenceItem.targetType, "ANSWER")) {
                        builder.append("的回答");
                    } else if ("STORY".equals(referenceItem.targetType)) {
                        builder.append("的留言");
                    }
                }
                break;
            }
            case "FOLLOW":
                builder.append("关注了你");
                break;

            case "LIKE": {
                builder.append("赞了你的");

                switch (referenceItem.type) {
                    case "STORY":
                        builder.append("日记");
                        break;
                    case "QUESTION":
                        builder.append("问题");
                        break;
                    case "ANSWER":
                        builder.append("回答");
                        break;
                    case "COMMENT":
                        builder.append("评论");
                        break;
                    case "AVATAR":
                        builder.append("头像");
                        break;
                    default:
                        builder.append("动态");
                        break;
                }
                break;
            }
            case "REPOST": {
                builder.append("转发了你的");
                switch (referenceItem.type) {
                    case "QUESTION":
                        builder.append("问题");
                        break;
                    case "ANSWER":
                        builder.append("回答");
                        break;
                    default:
                        builder.append("动态");
                        break;
                }
                break;
            }
            case "MERGED_MENTION":
            // Merged and single mentions share the same text.
            case "MENTION":
                builder.append("@了你");
                break;

            case "COMMENT_AND_REPOST":
                builder.append("评论并转发了你");
                break;

            case "ANSWER":
                builder.append("回答了你的问题");
                break;
            default:
                break;
        }

        return builder.toString();
    }

    /**
     * Label of the link to the notification's source, chosen by linkType.
     */
    public String getViewSourceString() {
        // A combined comment-and-repost action or a repost link gets a generic details label
        // before linkType is looked at; every other case appends a noun chosen by linkType to a
        // fixed prefix.
        if ("COMMENT_AND_REPOST".equals(actionItem.type) || "REPOST".equals(linkType)) {
            return "查看详情";
        }

        final StringBuilder builder = new StringBuilder("查看原");

        switch (linkType) {
            case "ORIGINAL_POST":
                builder.append("动态");
                break;
            case "STORY":
                builder.append("日记");
                break;
            case "COMMENT":
                // Here the action's targetType, not the reference's, chooses the noun, depending
                // on whether it is STORY.
                builder.append("STORY".equals(actionItem.targetType) ? "留言" : "评论");
                break;
            case "OFFICIAL_MESSAGE":
                builder.append("消息");
                break;
            case "QUESTION":
                builder.append("问题");
                break;
            case "ANSWER":
                builder.append("回答");
                break;
            default:
                // Unknown link types, including the empty default, fall back to the same noun as
                // ORIGINAL_POST.
                builder.append("动态");
                break;
        }
        return builder.toString();
    }
}
