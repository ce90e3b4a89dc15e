/*
 * Holds the current user's server response in memory and as a cached JSON string, and answers
 * questions about that user. saveUserResponse sets the in-memory copy at once and writes the JSON
 * on an IO thread. loadUserResponse returns the memory copy, or else reads and parses the cached
 * string under the lock. The profile getters all derive from getUser, feature checks look in
 * enabledFeatures, and track tags are copied into a map.
 */
package com.weltatix.jike.global;

import android.text.TextUtils;

import com.weltatix.jike.core.function.BiCallback;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.util.DateFormatUtils;
import com.weltatix.jike.core.util.RxUtils;
import com.weltatix.jike.data.server.meta.Picture;
import com.weltatix.jike.data.server.meta.TextNeo;
import com.weltatix.jike.data.server.meta.type.message.UserMessage;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.data.server.meta.user.UserPreferences;
import com.weltatix.jike.data.server.response.user.UserResponse;
import com.weltatix.jike.helper.ImageUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * UserManager holds the current user and its corresponding info.
 */
public class UserManager {
    /**
     * Orders the background write of the cached profile against the cache read in
     * loadUserResponse.
     */
    private final Object lock = new Object();
    private static UserManager instance = new UserManager();
    /**
     * Null until a profile is saved or read from the cache, and again after clear.
     */
    private UserResponse userResponse;

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * getInstance() under the name the Kotlin callers use.
     */
    public static UserManager instance() {
        return instance;
    }

    public void saveUserResponse(UserResponse userResponse) {
        this.userResponse = userResponse;
        // The field is set before the background write starts, so readers see the new profile
        // before it reaches the cache.
        Observable.<Unit>create(sub -> saveProfile(userResponse, sub))
                .compose(RxUtils.ioThreadTransformer())
                .subscribe();
    }

    private void saveProfile(UserResponse profile, ObservableEmitter<Unit> sub) {
        synchronized (lock) {
            ImageUtil.writeCachedString("jike_user_profile", JsonUtil.toJson(profile));
        }
        sub.onNext(Unit.INSTANCE);
        sub.onComplete();
    }

    private UserResponse loadUserResponse() {
        // The first read without the lock serves the common case where the profile is already in
        // memory.
        UserResponse response = userResponse;
        if (response != null) {
            return response;
        }

        synchronized (lock) {
            // Rechecked under the lock in case another caller filled the field while this one
            // waited.
            response = userResponse;
            if (response != null) {
                return response;
            }

            // If parsing yields null, null is stored, and the next call reads the cache again.
            response = JsonUtil.fromJson(ImageUtil.readCachedString("jike_user_profile"), UserResponse.class);
            userResponse = response;
            return response;
        }
    }

    public User getUser() {
        final UserResponse loadedProfile = loadUserResponse();
        // Null when no profile is in memory or the cache; most getters below dereference the
        // result directly, so they expect a loaded profile.
        return loadedProfile == null ? null : loadedProfile.user;
    }

    public boolean isCurrentUser(User cmp) {
        return getUser().equals(cmp);
    }

    public boolean isMessageFromCurrentUser(UserMessage message) {
        // A message without a user never counts as the current user's, and the check keeps null
        // out of isCurrentUser.
        return message.user != null && isCurrentUser(message.user);
    }

    public boolean isCurrentUsername(String username) {
        return TextUtils.equals(getUser().username, username);
    }

    /**
     * Whether the current user follows {@code user}, as the server marked it on the user.
     */
    public boolean isFollowed(User user) {
        return user.following;
    }

    public UserPreferences getPreferences() {
        return getUser().preferences;
    }

    public String getScreenName() {
        return getUser().screenName();
    }

    public boolean isLoginUser() {
        // Unlike the other getters, this one returns false when no profile is loaded.
        return getUser() != null && getUser().isLoginUser;
    }

    /**
     * 是否绑定了手机
     */
    public boolean isPhoneBound() {
        return isLoginUser() && getUser().hasPhone();
    }

    public String getGender() {
        return getUser().genderDescription();
    }

    public TextNeo getRelationshipState() {
        return getUser().relationshipState;
    }

    public String getBirthday() {
        return getUser().birthday;
    }

    public String getBio() {
        return getUser().bio;
    }

    public Picture getBackgroundImage() {
        return getUser().backgroundImage;
    }

    /**
     * 是否已经绑定微博
     */
    public boolean isWeiboBound() {
        return isLoginUser() && getUser().weiboUid != null;
    }

    public boolean isNewUser() {
        // Example: a default screen name with 12 followed users gives true; a default name with 3
        // followed users and an account 4 days old gives false; a non-default name always gives
        // false.
        return getUser().isDefaultScreenName
                && (getUser().statsCount.followingCount >= 10
                || DateFormatUtils.daysBetween(getUser().createdAt.getMillis(), System.currentTimeMillis()) >= 10);
    }

    private boolean hasFeature(String featureName) {
        final UserResponse loaded = loadUserResponse();
        // With no profile loaded, no feature is enabled.
        return loaded != null && loaded.enabledFeatures.contains(featureName);
    }

    public void clear() {
        this.userResponse = null;
        // The cached string is overwritten with an empty one rather than removed, and the memory
        // copy is cleared, so the next load reads that empty cache.
        ImageUtil.writeCachedString("jike_user_profile", "");
    }

    public boolean canUploadVideo() {
        return hasFeature("upload-video");
    }

    public boolean canPostNinePictures() {
        return hasFeature("post-nine-pictures");
    }

    public boolean hasPrivilegedPoke() {
        return hasFeature("privileged-poke");
    }

    public Map<String, Object> getTrackTags() {
        final Map<String, Object> result = new HashMap<>();
        // Returns an empty map when there is no profile or no tags.
        collectTrackTags(result::put);
        return result;
    }

    private void collectTrackTags(BiCallback<String, Object> collector) {
        final UserResponse loaded = loadUserResponse();
        if (loaded == null || loaded.trackTags == null) {
            return;
        }
        for (Map.Entry<String, Object> entry : loaded.trackTags.entrySet()) {
            Object v = entry.getValue();
            // Tags with null values are skipped, so the map holds only non-null values.
            if (v != null) {
                collector.call(entry.getKey(), v);
            }
        }
    }

}
