/*
 * A user record that can be sent through an Android Parcel and reported to event tracking. It
 * holds profile fields, social login ids, flags and nested parcelable objects, and derives display
 * values from them: a fallback screen name, pronoun and gender text from the private gender
 * string, and an open id chosen from the three login ids. The Parcel constructor must read fields
 * in exactly the order writeToParcel writes them. refRemark is the one field that travels as a
 * JSON string. eventProperties extends the superclass's tracking map with story status, content
 * type and username.
 */
package com.weltatix.jike.data.server.meta.user;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.weltatix.jike.core.contract.Trackable;
import com.weltatix.jike.core.json.DateTime;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.util.PronounUtil;
import com.weltatix.jike.core.util.ResUtil;
import io.belvinor.jellow.R;
import com.weltatix.jike.data.server.meta.AvatarPicture;
import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.TextNeo;
import com.weltatix.jike.data.server.meta.type.TypeNeo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

@Keep
public class User extends TypeNeo implements Trackable {

    /**
     * Keys naming editable profile attributes; note INDUSTRY holds the plural "industries" while
     * the field below is industry, and RELATIONSHIP matches relationshipState rather than a field
     * of the same short name.
     */
    public static final String GENDER = "gender";
    public static final String BIRTHDAY = "birthday";
    public static final String COUNTRY = "country";
    public static final String PROVINCE = "province";
    public static final String CITY = "city";
    public static final String BIO = "bio";
    public static final String AVATAR_IMAGE_KEY = "avatarImageKey";
    public static final String BACKGROUND_IMAGE_KEY = "backgroundImageKey";
    public static final String INDUSTRY = "industries";
    public static final String SCHOOL = "school";
    public static final String RELATIONSHIP = "relationshipState";

    public String id;
    /**
     * Kept non-public so readers go through screenName(), which substitutes a default when it is
     * null or empty.
     */
    protected String screenName;
    /**
     * Private; exposed only through genderIndex, thirdPerson and genderDescription, which all pass
     * it through PronounUtil.
     */
    private String gender;
    public String birthday;
    public String country;
    public String province;
    public String city;
    public String bio;
    public boolean following;
    public boolean muting;
    public AvatarPicture avatarImage;
    public Picture backgroundImage;

    public String username;

    public UserPreferences preferences;

    public String wechatOpenId;
    public String weiboUid;
    public String qqOpenId;
    public boolean usernameSet;
    public String ref;
    public Object refRemark;
    public String mobilePhoneNumber;
    public String areaCode;
    public SsoUserInfo weiboUserInfo;
    public SsoUserInfo wechatUserInfo;
    public SsoUserInfo qqUserInfo;
    public StatsCount statsCount;
    public String profileVisitDescription;
    public boolean isLoginUser;
    public boolean isVerified;
    public String verifyMessage;
    // 用一句话介绍自己
    public String briefIntro = "";
    /**
     * Defaults to DateTime.invalid() rather than null, so a newly built User carries a date object
     * before any data is filled in.
     */
    public DateTime createdAt = DateTime.invalid();
    public boolean blocking;
    public String zodiac;
    public String industry;
    public School school;
    /**
     * These lists start non-null so hasTrailingIcons and isProfileEmpty can call isEmpty directly,
     * and so the Parcel constructor has lists to fill with readList.
     */
    public List<Medal> medals = new ArrayList<>();
    public List<ProfileTag> profileTags = new ArrayList<>();
    public List<TrailingIcon> trailingIcons = new ArrayList<>();
    public boolean isAnonymous;
    public boolean isBetaUser;
    public DateTime lastChangeNameTime = DateTime.invalid();
    public boolean userHasPosted;
    public boolean isDefaultScreenName;
    public boolean hasStories;
    public String topicActivitySummary;
    public List<TopicRole> topicRoles = new ArrayList<>();
    public TextNeo relationshipState;
    public ProfileVisitInfo profileVisitInfo;
    public boolean hasPublicStories;
    public boolean hasUnreadStories;

    public boolean hasTrailingIcons() {
        return !trailingIcons.isEmpty();
    }

    /**
     * Picks the first non-empty id in the order WeChat, Weibo, QQ. For example, wechatOpenId ""
     * and weiboUid "123" give "123". qqOpenId is returned unchecked, so the result can be null or
     * empty when all three are unset.
     */
    public String getOpenId() {
        if (!TextUtils.isEmpty(wechatOpenId)) {
            return wechatOpenId;
        } else if (!TextUtils.isEmpty(weiboUid)) {
            return weiboUid;
        } else {
            return qqOpenId;
        }
    }

    /**
     * Falls back to the jike_user string resource when screenName is null or empty.
     */
    public String screenName() {
        return !TextUtils.isEmpty(screenName) ? screenName : ResUtil.getString(R.string.jike_user);
    }

    public String thirdPerson() {
        return PronounUtil.getThirdPerson(genderIndex());
    }

    public String genderDescription() {
        return PronounUtil.getGender(genderIndex());
    }

    /**
     * Maps the gender string to a code; the two methods above both build on this code, so they
     * always agree on one gender.
     */
    public int genderIndex() {
        return PronounUtil.getGenderCode(gender);
    }

    /**
     * Both the number and its area code must be non-empty; either one alone gives false.
     */
    public boolean hasPhone() {
        return !TextUtils.isEmpty(mobilePhoneNumber) && !TextUtils.isEmpty(areaCode);
    }

    public void setScreenName(String name) {
        this.screenName = name;
    }

    /**
     * Returns true only when none of these attributes has a value. Gender counts as absent when
     * PronounUtil gives an empty description for its code. Province, city, birthday and briefIntro
     * are not checked.
     */
    public boolean isProfileEmpty() {
        return profileTags.isEmpty() && TextUtils.isEmpty(genderDescription())
                && TextUtils.isEmpty(zodiac) && TextUtils.isEmpty(country)
                && TextUtils.isEmpty(industry) && TextUtils.isEmpty(bio)
                && relationshipState == null && school == null;
    }

    /**
     * The tracking id is username, not the id field.
     */
    @Override
    public String id() {
        return username;
    }

    @Override
    public Map<String, Object> eventProperties() {
        Map<String, Object> property = super.eventProperties();
        Pair<String, Object> track = getReadStatusTrack();
        property.put(track.getFirst(), track.getSecond());
        if (!TextUtils.isEmpty(type)) {
            property.put("content_type", type);
        }
        property.put("content_id", username);
        return property;
    }

    public Pair<String, Object> getReadStatusTrack() {
        // Unread stories take precedence. hasUnreadStories true gives "unread" whatever
        // hasPublicStories is, public-only gives "read", and neither gives "none".
        return new Pair<>("with_story", hasUnreadStories ? "unread" : hasPublicStories ? "read" : "none");
    }

    public User() {
    }

    /**
     * Reads fields in exactly the sequence writeToParcel writes them; adding, removing or
     * reordering a field in one method without the other shifts every later read.
     */
    protected User(Parcel in) {
        this.id = in.readString();
        this.screenName = in.readString();
        this.gender = in.readString();
        this.birthday = in.readString();
        this.country = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.bio = in.readString();
        this.following = in.readByte() != 0;
        this.muting = in.readByte() != 0;
        this.avatarImage = in.readParcelable(Picture.class.getClassLoader());
        this.backgroundImage = in.readParcelable(Picture.class.getClassLoader());
        this.username = in.readString();
        this.preferences = in.readParcelable(UserPreferences.class.getClassLoader());

        this.wechatOpenId = in.readString();
        this.weiboUid = in.readString();
        this.qqOpenId = in.readString();
        this.usernameSet = in.readByte() != 0;
        this.ref = in.readString();
        this.mobilePhoneNumber = in.readString();
        this.areaCode = in.readString();
        this.weiboUserInfo = in.readParcelable(SsoUserInfo.class.getClassLoader());
        this.wechatUserInfo = in.readParcelable(SsoUserInfo.class.getClassLoader());
        this.qqUserInfo = in.readParcelable(SsoUserInfo.class.getClassLoader());
        this.statsCount = in.readParcelable(StatsCount.class.getClassLoader());
        this.profileVisitDescription = in.readString();
        this.isLoginUser = in.readByte() != 0;
        this.isVerified = in.readByte() != 0;
        this.verifyMessage = in.readString();
        this.briefIntro = in.readString();
        this.createdAt = in.readParcelable(DateTime.class.getClassLoader());
        this.lastChangeNameTime = in.readParcelable(DateTime.class.getClassLoader());
        // refRemark has an open type, so it is carried as a JSON string and parsed back here with
        // Object as the target type.
        this.refRemark = JsonUtil.fromJson(in.readString(), Object.class);
        this.zodiac = in.readString();
        this.industry = in.readString();
        this.school = in.readParcelable(School.class.getClassLoader());
        // readList appends to the lists created at declaration. Those lists are empty on a freshly
        // constructed object, so they end up holding just the parcelled items.
        in.readList(medals, Medal.class.getClassLoader());
        in.readList(profileTags, ProfileTag.class.getClassLoader());
        in.readList(trailingIcons, TrailingIcon.class.getClassLoader());
        this.isAnonymous = in.readByte() != 0;
        this.isBetaUser = in.readByte() != 0;
        this.userHasPosted = in.readByte() != 0;
        this.isDefaultScreenName = in.readByte() != 0;
        in.readList(topicRoles, TopicRole.class.getClassLoader());
        this.relationshipState = in.readParcelable(TextNeo.class.getClassLoader());
        this.profileVisitInfo = in.readParcelable(ProfileVisitInfo.class.getClassLoader());
        this.hasPublicStories = in.readByte() != 0;
        this.hasUnreadStories = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format that the Parcel constructor reads back, so keep both
        // in step.
        dest.writeString(this.id);
        dest.writeString(this.screenName);
        dest.writeString(this.gender);
        dest.writeString(this.birthday);
        dest.writeString(this.country);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.bio);
        dest.writeByte(this.following ? (byte) 1 : (byte) 0);
        dest.writeByte(this.muting ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.avatarImage, flags);
        dest.writeParcelable(this.backgroundImage, flags);
        dest.writeString(this.username);
        dest.writeParcelable(this.preferences, flags);

        dest.writeString(this.wechatOpenId);
        dest.writeString(this.weiboUid);
        dest.writeString(this.qqOpenId);
        dest.writeByte(this.usernameSet ? (byte) 1 : (byte) 0);
        dest.writeString(this.ref);
        dest.writeString(this.mobilePhoneNumber);
        dest.writeString(this.areaCode);
        dest.writeParcelable(this.weiboUserInfo, flags);
        dest.writeParcelable(this.wechatUserInfo, flags);
        dest.writeParcelable(this.qqUserInfo, flags);
        dest.writeParcelable(this.statsCount, flags);
        dest.writeString(this.profileVisitDescription);
        dest.writeByte(this.isLoginUser ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVerified ? (byte) 1 : (byte) 0);
        dest.writeString(this.verifyMessage);
        dest.writeString(this.briefIntro);
        dest.writeParcelable(this.createdAt, flags);
        dest.writeParcelable(this.lastChangeNameTime, flags);
        // Serialized to JSON text because a plain Object cannot be written directly with the typed
        // Parcel methods used elsewhere.
        dest.writeString(JsonUtil.toJson(this.refRemark));
        dest.writeString(this.zodiac);
        dest.writeString(this.industry);
        dest.writeParcelable(this.school, flags);
        dest.writeList(this.medals);
        dest.writeList(this.profileTags);
        dest.writeList(this.trailingIcons);
        dest.writeByte(this.isAnonymous ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBetaUser ? (byte) 1 : (byte) 0);
        dest.writeByte(this.userHasPosted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isDefaultScreenName ? (byte) 1 : (byte) 0);
        dest.writeList(this.topicRoles);
        dest.writeParcelable(this.relationshipState, flags);
        dest.writeParcelable(this.profileVisitInfo, flags);
        dest.writeByte(this.hasPublicStories ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasUnreadStories ? (byte) 1 : (byte) 0);
    }

    /**
     * Android uses this to rebuild Users from a Parcel through the protected constructor, and to
     * size arrays of them.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel parcel) {
            return new User(parcel);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
