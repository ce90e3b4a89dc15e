/*
 * Sends follow, unfollow, block and mute requests for a user and reads the relationship back.
 * isFollowing and isBlocking each make their own getRelationship call and take one flag from it.
 */
package com.weltatix.jike.model.api;

import android.text.TextUtils;

import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.core.function.Provider;
import com.weltatix.jike.core.json.JsonUtil;
import com.weltatix.jike.core.util.RxUtils;
import com.weltatix.jike.data.server.meta.user.RelationShip;
import com.weltatix.jike.data.server.meta.user.User;
import com.weltatix.jike.data.server.response.user.RelationShipResponse;
import com.weltatix.jike.ex.NeedLoginException;
import com.weltatix.jike.global.DcConfigManager;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.global.UserManager;
import com.weltatix.jike.network.RequestFactory;

import io.reactivex.Observable;

/**
 * 用户关系
 */

public class RelationApi {

    /**
     * A user who is not logged in is shown the login window with the follow toast and gets a
     * NeedLoginException, and no request is sent. Otherwise one call handles both follow and
     * unfollow, and the flag picks the endpoint.
     */
    public static Observable<SuccessResponse> follow(boolean follow, User user, Provider<String> pageNameProvider) {
        if (!UserManager.getInstance().isLoginUser()) {
            Navigator.showLoginWindowFor(DcConfigManager.getManifest().base.loginToast.FOLLOW);
            return Observable.error(new NeedLoginException());
        }
        // ref is sent only when it is non-empty and refRemark only when following. readTrackInfo
        // is sent as JSON only when it exists. The page name is read from the provider when the
        // request is built.
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("username", user.username)
                .addParamIf("ref", user.ref, !TextUtils.isEmpty(user.ref))
                .addParamIf("refRemark", user.refRemark, follow)
                .addParamIf("readTrackInfo", JsonUtil.toJson(user.getReadTrackInfo()), user.getReadTrackInfo() != null)
                .addParam("pageName", pageNameProvider.call())
                .post(follow ? "/userRelation/follow" : "/userRelation/unfollow");
    }

    public static Observable<Boolean> isFollowing(String username) {
        return getRelationship(username).map(RelationApi::extractFollowing);
    }

    private static Boolean extractFollowing(RelationShip relationShip) {
        return relationShip.following;
    }

    /**
     * Uses fetch rather than get or post and unwraps the response body, so each caller sees a bare
     * RelationShip.
     */
    private static Observable<RelationShip> getRelationship(String username) {
        return RequestFactory.jsonRequest(RelationShipResponse.class).addParam("username", username)
                .fetch("/userRelation/getRelationship").compose(RxUtils.dataTransformer());
    }


    /**
     * The boolean only picks the add or remove endpoint, and the parameters are the same either
     * way.
     */
    public static Observable<SuccessResponse> setBlock(String username, boolean block, String pageName, String sourceId) {
        String action = block ? "/userRelation/addBlock" : "/userRelation/removeBlock";
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("username", username)
                .addParam("pageName", pageName)
                .addParam("sourceId", sourceId)
                .post(action);
    }

    /**
     * Keyed by id, where the block endpoints take a username.
     */
    public static Observable<SuccessResponse> setMute(String uid, boolean mute) {
        String action = mute ? "/userRelation/mute" : "/userRelation/unmute";
        return RequestFactory.jsonRequest(SuccessResponse.class).addParam("id", uid).post(action);
    }

    public static Observable<Boolean> isBlocking(String username) {
        return getRelationship(username).map(RelationApi::extractBlocking);
    }

    private static Boolean extractBlocking(RelationShip relationShip) {
        return relationShip.blocking;
    }
}
