/*
 * Builds user-related requests. These cover generic user lists at a path the caller chooses, user
 * info, blocked users, one related user, portrait cards, visits and avatar greets, and user
 * reports, which go through MessageApi.
 */
package com.weltatix.jike.model.api;

import android.os.Bundle;
import android.text.TextUtils;

import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.core.util.RxUtils;
import com.weltatix.jike.data.server.meta.personal.BasePortraitCard;
import com.weltatix.jike.data.server.meta.recommend.item.RecommendUser;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.data.server.response.AvatarGreetResponse;
import com.weltatix.jike.data.server.response.user.PortraitCardResponse;
import com.weltatix.jike.data.server.response.user.RecommendUserListResponse;
import com.weltatix.jike.data.server.response.user.UserListResponse;
import com.weltatix.jike.network.RequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

/**
 * 关于用户的请求
 */

public class UserApi {
    /**
     * The caller chooses the path. username is added only when it is non-empty, and entries from
     * extra come last, so a key such as loadMoreKey in the bundle replaces the value set here.
     */
    public static Observable<UserListResponse> getUserList(String path, Object loadMoreKey, String username, Bundle extra) {
        Map<String, Object> map = new HashMap<>();
        map.put("loadMoreKey", loadMoreKey);
        if (!TextUtils.isEmpty(username)) {
            map.put("username", username);
        }
        if (extra != null) {
            for (String key : extra.keySet()) {
                map.put(key, extra.get(key));
            }
        }
        return RequestFactory.jsonRequest(UserListResponse.class).request(path, map);
    }

    public static Observable<List<User>> getUserInfo(List<String> userIds) {
        // The response body is unwrapped so subscribers get the list of users itself.
        return RequestFactory.jsonRequest(UserListResponse.class)
                .addParam("usernames", userIds)
                .post("/users/getInfo")
                .compose(RxUtils.dataTransformer());
    }

    public static Observable<UserListResponse> getBlockedList(Object loadMoreKey) {
        return RequestFactory.jsonRequest(UserListResponse.class)
                .addParam("loadMoreKey", loadMoreKey)
                .post("/userRelation/getBlockedList");
    }

    /**
     * Reports a user through the comment-report call, with the target type set to USER.
     */
    public static Observable<SuccessResponse> postUserAction(String userId, Map<String, Object> params) {
        return MessageApi.reportComment(userId, "USER", params);
    }

    public static Observable<RecommendUser> getRelatedUser(User user, String moreKey) {
        // Asks for one related user, with moreKey as the excluded value. A response with an empty
        // list is filtered out, so the stream completes without an item instead of failing on
        // get(0).
        return RequestFactory.jsonRequest(RecommendUserListResponse.class)
                .addParam("username", user.username)
                .addParam("excluded", moreKey)
                .addParam("count", 1)
                .addParam("ref", user.ref)
                .get("/users/listRelated")
                .filter(UserApi::hasRecommendUsers)
                .map(UserApi::firstRecommendUser);
    }

    private static boolean hasRecommendUsers(RecommendUserListResponse response) {
        return !response.data.isEmpty();
    }

    private static RecommendUser firstRecommendUser(RecommendUserListResponse response) {
        return response.data.get(0);
    }

    public static Observable<List<BasePortraitCard>> getPortraitCards(String userId) {
        // Only the card list in data is passed on, and the response wrapper is dropped.
        return RequestFactory.jsonRequest(PortraitCardResponse.class)
                .addParam("username", userId)
                .get("/users/getPortraitCards")
                .map(UserApi::extractPortraitCards);
    }

    private static List<BasePortraitCard> extractPortraitCards(PortraitCardResponse response) {
        return response.data;
    }

    public static Observable<SuccessResponse> incrementMusicCardPlayCount(String userId) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("username", userId)
                .post("/users/incrMusicCardPlayCount");
    }

    public static Observable<SuccessResponse> createAvatarGreet(String userId) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("username", userId)
                .post("/users/avatarGreet/create");
    }

    public static Observable<AvatarGreetResponse> getAvatarGreetList() {
        return RequestFactory.jsonRequest(AvatarGreetResponse.class)
                .post("/users/avatarGreet/list");
    }

    public static Observable<SuccessResponse> visitUser(String userId) {
        return RequestFactory.jsonRequest(SuccessResponse.class).addParam("username", userId).post("/visit");
    }
}
