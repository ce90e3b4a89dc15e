/*
 * Models a message and answers questions about it for display and tracking: which media it
 * carries, what its text and subtitle lines are, and which event and read-tracking parameters go
 * with it. Its own pictures, video and audio are checked first, and media inside linkInfo is the
 * fallback. Copies move between Android components as Parcelables. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, and each subclass shown appends its own
 * fields after calling super, so both sides must change together. updateSelf merges counters,
 * flags, pictures and status from another copy of the same message.
 */
package com.weltatix.jike.data.server.meta.type.message;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.json.DateTime;
import com.weltatix.jike.core.util.Nulls;
import com.weltatix.jike.data.client.ability.event.EventSource;
import com.weltatix.jike.data.client.ability.ContentAbility;
import com.weltatix.jike.data.client.ability.MarkedContent;
import com.weltatix.jike.data.client.ability.ReadTrackItem;
import com.weltatix.jike.data.client.ability.Subtitled;
import com.weltatix.jike.data.client.ability.SelfUpdatable;
import com.weltatix.jike.data.client.ability.VideoContent;
import com.weltatix.jike.data.server.meta.Audio;
import com.weltatix.jike.data.server.meta.LinkInfo;
import com.weltatix.jike.data.server.meta.Mark;
import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.Video;
import com.weltatix.jike.data.server.meta.topic.Topic;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Keep
public class Message extends TypeNeo implements EventSource, ContentAbility, MarkedContent, ReadTrackItem, Subtitled, SelfUpdatable, VideoContent {

    public DateTime collectedTime;
    /**
     * Only the first entry is consulted by hasAttachedComment and updateTopComment, and it counts
     * only when its user is non-null.
     */
    public List<Comment> attachedComments = new ArrayList<>();
    /**
     * Returned live by marks(), which stamps each Mark with this message's content_type and
     * content_id first.
     */
    public List<Mark> urlsInText = new ArrayList<>();
    public String id;
    public boolean isCommentForbidden;
    public boolean liked;
    public int likeCount;
    public int commentCount;
    public int repostCount;
    public int shareCount;
    public boolean collected;
    public String ref;
    public String subtitle;
    /**
     * Compared with "DELETED" and "NORMAL"; any other value, null included, makes both isDeleted
     * and isValid false.
     */
    public String status;
    public LinkInfo linkInfo;
    public boolean shouldShowCommentTip;
    public boolean isFeatured;
    public boolean enablePictureComments;
    public DateTime createdAt;
    public DateTime updatedAt;
    public String relatedRef;
    protected String content;
    protected Topic topic;
    /**
     * The Parcel constructor fills this list in place with readList, so it must already exist;
     * field initialisers run after super(in) and before the constructor body, which guarantees
     * that.
     */
    protected List<Picture> pictures = new ArrayList<>();
    protected Video video;
    protected Audio audio;
    protected List<ScrollingSubtitle> scrollingSubtitles = new ArrayList<>();
    private transient Bundle eventBundle;
    /**
     * Starts at -1 and is not parceled, so a copy rebuilt from a Parcel reports -1 until setState
     * is called.
     */
    private transient int state = -1;
    /**
     * Accumulated by addReadExtraParam and merged last in getReadExtraParams, so its keys override
     * the derived ones.
     */
    private transient Map<String, Object> readParams = new HashMap<>();
    /**
     * Scratch map reused by getReadExtraParams: cleared and refilled on each call, so a map
     * returned earlier changes with the next call.
     */
    private transient Map<String, Object> internalReadParams = new HashMap<>();

    // 是否已经统计过阅读记录
    public transient boolean tracked;
    public transient boolean trackedReceived;

    {
        // Defaults for the no-arg constructor; the Parcel constructor overwrites all three
        // timestamps with whatever was written.
        collectedTime = DateTime.invalid();
        createdAt = DateTime.invalid();
        updatedAt = DateTime.invalid();
    }

    /**
     * Booleans come back as bytes where non-zero means true. Adding, removing or reordering a read
     * here without the matching change in writeToParcel misaligns every later read, subclass
     * fields included.
     */
    protected Message(Parcel in) {
        super(in);
        id = in.readString();
        content = in.readString();
        topic = in.readParcelable(Topic.class.getClassLoader());
        commentCount = in.readInt();
        repostCount = in.readInt();
        likeCount = in.readInt();
        shareCount = in.readInt();
        isCommentForbidden = in.readByte() != 0;
        linkInfo = in.readParcelable(LinkInfo.class.getClassLoader());
        in.readList(pictures, Picture.class.getClassLoader());
        collected = in.readByte() != 0;
        collectedTime = in.readParcelable(DateTime.class.getClassLoader());
        liked = in.readByte() != 0;
        video = in.readParcelable(Video.class.getClassLoader());
        audio = in.readParcelable(Audio.class.getClassLoader());
        ref = in.readString();
        subtitle = in.readString();
        createdAt = in.readParcelable(DateTime.class.getClassLoader());
        updatedAt = in.readParcelable(DateTime.class.getClassLoader());
        // Unlike the other transient fields, eventBundle is parceled, so event data survives the
        // trip.
        eventBundle = in.readBundle(getClass().getClassLoader());
        status = in.readString();
        shouldShowCommentTip = in.readByte() != 0;
        isFeatured = in.readByte() != 0;
        enablePictureComments = in.readByte() != 0;
        in.readList(urlsInText, Mark.class.getClassLoader());
        in.readList(attachedComments, Comment.class.getClassLoader());
    }

    public Message() {
    }

    /**
     * Forwards source to the first attached comment's updateSelf and returns its result; with an
     * empty list or a first comment without a user, nothing changes and false is returned.
     */
    public boolean updateTopComment(Comment source) {
        if (hasAttachedComment()) {
            return attachedComments.get(0).updateSelf(source);
        }
        return false;
    }

    public boolean hasLinkUrl() {
        return linkInfo != null && linkInfo.hasLinkUrl();
    }

    public boolean hasJumpUrl() {
        return linkInfo != null && linkInfo.jumpUrlScheme != null;
    }

    public boolean hasLinkPic() {
        return linkInfo != null && !TextUtils.isEmpty(linkInfo.pictureUrl);
    }

    public List<String> getPictureWaterMarkUrls() {
        List<String> urls = new ArrayList<>(pictures.size());
        // Observable.fromIterable with forEach runs synchronously on the calling thread, so urls
        // is complete on return, one entry per picture in order.
        Observable.fromIterable(pictures).forEach(picture -> urls.add(picture.preferWaterMarkPicUrl()));
        return urls;
    }

    public List<Picture> getPictures() {
        return pictures;
    }

    /**
     * Returns an empty string when hasLinkUrl is false; otherwise trims linkUrl and appends a
     * pageName query parameter taken from sourcePageName(), keeping any existing query, with the
     * value encoded by Uri.Builder.
     */
    public String getLinkUrlWithPageName() {
        if (!hasLinkUrl()) {
            return "";
        }
        return Uri.parse(linkInfo.linkUrl.trim()).buildUpon()
                .appendQueryParameter("pageName", sourcePageName())
                .build()
                .toString();
    }

    public boolean hasAttachedComment() {
        return !attachedComments.isEmpty() && attachedComments.get(0).user != null;
    }

    public final boolean hasPic() {
        return !getPictures().isEmpty();
    }

    public boolean hasLinkInfo() {
        return linkInfo != null;
    }

    public boolean hasVideoLink() {
        return hasLinkInfo() && linkInfo.isVideo();
    }

    public boolean hasAudioLink() {
        return hasLinkInfo() && linkInfo.isAudio();
    }

    /**
     * A raw link is any linkInfo that is neither video nor audio; hasCompleteRawLink and
     * hasSimpleRawLink split raw links on linkInfo.supplementary, so exactly one of them is true
     * whenever this is.
     */
    public boolean hasRawLink() {
        return hasLinkInfo() && !hasVideoLink() && !hasAudioLink();
    }

    public boolean hasCompleteRawLink() {
        return hasRawLink() && !linkInfo.supplementary;
    }

    public boolean hasSimpleRawLink() {
        return hasRawLink() && linkInfo.supplementary;
    }

    public Audio getAudio() {
        // The message's own audio wins over linkInfo.audio; null only when both are absent.
        return audio != null ? audio : (linkInfo != null ? linkInfo.audio : null);
    }

    public boolean hasVideo() {
        return hasOriginalVideo() || hasVideoLink();
    }

    public boolean hasOriginalVideo() {
        return video != null;
    }

    public boolean hasAudio() {
        return audio != null || hasAudioLink();
    }

    public boolean hasTopic() {
        return topic != null;
    }

    public boolean isUserTopicAdmin() {
        return hasTopic() && getTopic().isUserTopicAdmin;
    }

    /**
     * 是否包含文字
     */
    public boolean hasContent() {
        return !TextUtils.isEmpty(content);
    }

    public String getLinkUrl() {
        return hasLinkUrl() ? linkInfo.linkUrl : "";
    }

    /**
     * Unlike getLinkUrl this skips hasLinkUrl: a non-null originalLinkUrl is returned as is, even
     * when empty, otherwise linkUrl passed through Nulls.stringOrEmpty.
     */
    public String preferOriginalLinkUrl() {
        if (linkInfo == null) {
            return "";
        }
        if (linkInfo.originalLinkUrl != null) {
            return linkInfo.originalLinkUrl;
        }
        return Nulls.stringOrEmpty(linkInfo.linkUrl);
    }

    public boolean isDeleted() {
        return "DELETED".equals(status);
    }

    public boolean isValid() {
        return "NORMAL".equals(status);
    }

    public boolean isOfficial() {
        return isOfficial(type);
    }

    public static boolean isOfficial(String type) {
        return "OFFICIAL_MESSAGE".equals(type);
    }

    public boolean enablePictureComments() {
        return enablePictureComments;
    }

    public boolean isPurePlainText() {
        // Any linkInfo, even a plain raw link, stops the message from counting as plain text.
        return !hasAudio() && !hasVideo() && !hasPic() && !hasLinkInfo();
    }

    public int shareRepostCount() {
        return shareCount + repostCount;
    }

    public List<ScrollingSubtitle> getScrollingSubtitles() {
        return scrollingSubtitles;
    }

    /**
     * One entry per scrolling subtitle in order, null texts included; only when there are none and
     * a topic exists does its subscribersDescription become the single entry, and with neither the
     * list is empty.
     */
    public List<String> getScrollingSubtitleTexts() {
        List<String> result = new ArrayList<>();
        for (ScrollingSubtitle scrollingSubtitle : scrollingSubtitles) {
            result.add(scrollingSubtitle.text);
        }
        if (result.isEmpty() && hasTopic()) {
            result.add(getTopic().subscribersDescription);
        }
        return result;
    }

    @Override
    public boolean updateSelf(Object source) {
        if (!(source instanceof Message)) {
            return false;
        }
        Message sm = (Message) source;
        // Rejecting this == sm matters because pictures.clear() would also empty sm.pictures,
        // leaving addAll nothing to copy.
        if (!equals(sm) || this == sm) {
            return false;
        }
        liked = sm.liked;
        collected = sm.collected;
        likeCount = sm.likeCount;
        commentCount = sm.commentCount;
        repostCount = sm.repostCount;
        shareCount = sm.shareCount;
        // Clearing and refilling keeps the same list object, so anyone holding getPictures() sees
        // the new pictures.
        pictures.clear();
        pictures.addAll(sm.pictures);
        status = sm.status;
        return true;
    }

    @Override
    public Video getVideo() {
        return video != null ? video : (linkInfo != null ? linkInfo.video : null);
    }

    @Override
    public String getContent() {
        return Nulls.stringOrEmpty(content);
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public Topic getTopic() {
        return topic;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(id);
        dest.writeString(content);
        dest.writeParcelable(topic, flags);
        dest.writeInt(commentCount);
        dest.writeInt(repostCount);
        dest.writeInt(likeCount);
        dest.writeInt(shareCount);
        dest.writeByte(isCommentForbidden ? (byte) 1 : (byte) 0);
        dest.writeParcelable(linkInfo, flags);
        dest.writeList(pictures);
        dest.writeByte(collected ? (byte) 1 : (byte) 0);
        dest.writeParcelable(collectedTime, flags);
        dest.writeByte(liked ? (byte) 1 : (byte) 0);
        dest.writeParcelable(video, flags);
        dest.writeParcelable(audio, flags);
        dest.writeString(ref);
        dest.writeString(subtitle);
        dest.writeParcelable(createdAt, flags);
        dest.writeParcelable(updatedAt, flags);
        dest.writeBundle(eventBundle);
        dest.writeString(status);
        dest.writeByte(shouldShowCommentTip ? (byte) 1 : (byte) 0);
        dest.writeByte(isFeatured ? (byte) 1 : (byte) 0);
        dest.writeByte(enablePictureComments ? (byte) 1 : (byte) 0);
        dest.writeList(urlsInText);
        dest.writeList(attachedComments);
    }

    @Override
    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int state() {
        return state;
    }

    @Override
    public SpannableStringBuilder collapsibleContent() {
        // A new builder on each call, so spans a caller adds never reach the stored content.
        return new SpannableStringBuilder(Nulls.stringOrEmpty(content));
    }

    @Override
    public Bundle getEventBundle() {
        return eventBundle;
    }

    public void setEventBundle(Bundle eventBundle) {
        this.eventBundle = eventBundle;
    }

    @Override
    public Map<String, Object> eventProperties() {
        // Adds content_id and content_type on top of whatever the inherited properties hold,
        // replacing same-named keys.
        Map<String, Object> result = super.eventProperties();
        result.put("content_id", id);
        result.put("content_type", type);
        return result;
    }

    public void addReadExtraParam(Map<String, Object> params) {
        readParams.putAll(params);
    }

    @Override
    public Map<String, Object> getReadExtraParams() {
        // Rebuilt from scratch each time so a subtitle or top comment that has since gone away
        // drops its key.
        internalReadParams.clear();
        if (!TextUtils.isEmpty(subtitle)) {
            internalReadParams.put("subtitle", subtitle);
        }
        if (hasAttachedComment()) {
            internalReadParams.put("withTopComment", true);
        }
        // Applied last so caller-supplied keys override subtitle and withTopComment.
        internalReadParams.putAll(readParams);
        return internalReadParams;
    }

    @Override
    public String subtitle() {
        return subtitle;
    }

    @Override
    public void setPageName(String pageName, String pageId) {
        super.setPageName(pageName, pageId);
        // Comments get the same page only when hasAttachedComment holds; if the first comment has
        // no user, none of them are updated.
        if (hasAttachedComment()) {
            for (Comment c : attachedComments) {
                c.setPageName(pageName, pageId);
            }
        }
    }

    @Override
    public CharSequence markContent() {
        return getContent();
    }

    @Override
    public List<Mark> marks() {
        // Stamping happens on every call, so later changes to type or id reach the marks the next
        // time they are fetched.
        for (Mark mark : urlsInText) {
            mark.putEventProperty("content_type", type);
            mark.putEventProperty("content_id", id);
        }
        return urlsInText;
    }

    /**
     * Builds messages through the Parcel constructor; newArray supplies typed arrays as the
     * Parcelable contract requires.
     */
    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            return new Message(in);
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    public static String RELATED_USER_POSTED = "USER_POSTED";
    public static String RELATED_TOPIC_HISTORY = "TOPIC_HISTORY";
}
