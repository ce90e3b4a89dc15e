/*
 * Static client for posts, comments, likes, collections, shares and reposts. Each method builds a
 * request through RequestFactory's chain, adding params and a path that is either fixed or looked
 * up in ApiPaths by message type, and returns the resulting Observable. Repost, addComment,
 * likeComment and likeMessage first check for a logged-in user; without one they open the login
 * window and return a NeedLoginException error without sending anything. Adding a comment is the
 * one multi-step flow: an optional picture's upload key feeds the post, and a server E103
 * rejection becomes a confirm dialog whose positive answer resends the comment with force set.
 */
package com.weltatix.jike.model.api;

import android.app.Activity;
import android.text.TextUtils;

import com.weltatix.jike.business.personalupdate.domain.SendingPicture;
import com.weltatix.jike.core.activity.ActivityTracker;
import com.weltatix.jike.core.contract.PageTrack;
import com.weltatix.jike.core.domain.ServerResponse;
import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.core.function.DrawableBitmapTransformer;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.toast.DialogOption;
import com.weltatix.jike.core.toast.Toaster;
import com.weltatix.jike.core.util.RxUtils;
import com.weltatix.jike.data.server.meta.type.message.Comment;
import com.weltatix.jike.data.server.meta.type.message.Message;
import com.weltatix.jike.data.server.meta.type.message.UgcMessage;
import com.weltatix.jike.data.server.response.CollectResponse;
import com.weltatix.jike.data.server.response.comment.CommentListResponse;
import com.weltatix.jike.data.server.response.comment.CommentResponse;
import com.weltatix.jike.data.server.response.message.MessageResponse;
import com.weltatix.jike.data.server.response.message.RepostResponse;
import com.weltatix.jike.ex.NeedLoginException;
import com.weltatix.jike.global.DcConfigManager;
import com.weltatix.jike.global.Navigator;
import com.weltatix.jike.global.UserManager;
import com.weltatix.jike.helper.DialogUtil;
import com.weltatix.jike.helper.ToastHelper;
import com.weltatix.jike.network.ApiPaths;
import com.weltatix.jike.network.RequestFactory;
import com.weltatix.jike.network.RequestParams;
import com.weltatix.jike.network.ex.HttpException;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import kotlin.Pair;

public class MessageApi {

    /**
     * Chooses the delete endpoint from data.type through ApiPaths and sends only data.id.
     */
    public static Observable<SuccessResponse> deleteMessage(Message data) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("id", data.id)
                .fetch(ApiPaths.removePath(data.type));
    }

    /**
     * Builds the repost body from the room message and the caller's flags, then posts it against
     * the room's own id and type. The login prompt text comes from the config manifest's REPOST
     * entry.
     */
    public static Observable<RepostResponse> repost(String topicId, Message room, boolean syncToPersonalUpdate, boolean resurface) {
        if (!UserManager.getInstance().isLoginUser()) {
            Navigator.showLoginWindowFor(DcConfigManager.getManifest().base.loginToast.REPOST);
            return Observable.error(new NeedLoginException());
        }
        // Keys are sent as the code names them: topicId goes out as content and resurface as
        // autoPlay.
        Map<String, Object> data = RequestParams.create()
                .put("autoPlay", resurface)
                .put("content", topicId)
                .put("targetId", room.id)
                .put("syncComment", syncToPersonalUpdate)
                .put("pageName", room.sourcePageName())
                .put("subtitle", room.subtitle())
                .getParams();
        return addRepost(room.id, room.type, data);
    }

    private static Observable<RepostResponse> addRepost(String targetId, String targetType, Map<String, Object> data) {
        // ToastHelper.showUgcIncentiveToast is registered as the request's filter. targetId and
        // targetType are added before the caller's map is set.
        return RequestFactory.jsonRequest(RepostResponse.class)
                .filter(ToastHelper::showUgcIncentiveToast)
                .addParam("targetId", targetId)
                .addParam("targetType", targetType)
                .setParams(data)
                .fetch("/reposts/add");
    }

    /**
     * Going by the return type, dataTransformer turns the CommentResponse into the Comment it
     * carries.
     */
    public static Observable<Comment> getComment(String targetId, String targetType) {
        return RequestFactory.jsonRequest(CommentResponse.class)
                .addParam("id", targetId)
                .addParam("targetType", targetType)
                .request("/comments/get")
                .compose(RxUtils.dataTransformer());
    }

    public static Observable<SuccessResponse> hideComment(String commentId, String targetType) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("id", commentId)
                .addParam("targetType", targetType)
                .fetch("/comments/hide");
    }

    public static Observable<Message> getMessageByTarget(String target, String targetType) {
        return fetchMessageDetail(target, targetType, null, null, null);
    }

    /**
     * getMessageByTarget calls this with null user and topic refs; targetType picks the detail
     * path through ApiPaths.
     */
    public static Observable<Message> fetchMessageDetail(String target, String targetType, String userId, String personalUpateId, String sameSubscriptionPersonalUpdateId) {
        return RequestFactory.jsonRequest(MessageResponse.class)
                .addParam("id", target)
                .addParam("userRef", userId)
                .addParam("topicRef", personalUpateId)
                .addParam("refTopicId", sameSubscriptionPersonalUpdateId)
                .request(ApiPaths.getPath(targetType))
                .compose(RxUtils.dataTransformer());
    }

    public static Observable<CommentListResponse> listComments(String targetType, Map<String, Object> data) {
        return RequestFactory.jsonRequest(CommentListResponse.class)
                .enableAsync()
                .addParam("targetType", targetType)
                .setParams(data)
                .fetch("/comments/list");
    }

    /**
     * Hot comments are merged into the returned list before the response reaches subscribers.
     */
    public static Observable<CommentListResponse> listPrimaryComments(String targetId, String targetType, String sameSubscriptionPersonalUpdateId, Object offset) {
        return RequestFactory.jsonRequest(CommentListResponse.class)
                .enableAsync()
                .addParam("targetId", targetId)
                .addParam("targetType", targetType)
                .addParam("refTopicId", sameSubscriptionPersonalUpdateId)
                .addParam("loadMoreKey", offset)
                .fetch("/comments/listPrimary")
                .map(response -> mergeHotComments(response));
    }

    /**
     * Flags every hot comment and prepends them in their own order: hot [h1, h2] with data [c1,
     * c2, c3] becomes [h1, h2, c1, c2, c3]. fromIterable emits synchronously here, so all flags
     * are set before addAll runs. A null hotComments list makes fromIterable throw, which map
     * reports as a stream error.
     */
    private static CommentListResponse mergeHotComments(CommentListResponse response) {
        Observable.fromIterable(response.hotComments)
                .subscribe(c -> markHot(c));
        response.data.addAll(0, response.hotComments);
        return response;
    }

    private static void markHot(Comment c) {
        c.isHot = true;
    }

    public static Observable<SuccessResponse> checkCommentPermission(String targetId, String targetType, String commentId) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("targetId", targetId)
                .addParam("targetType", targetType)
                .addParam("replyToCommentId", commentId)
                .fetch("/comments/checkCommentPermission");
    }

    public static Observable<CommentResponse> addComment(String targetId, String targetType, String page, SendingPicture picture, Map<String, Object> data) {
        if (!UserManager.getInstance().isLoginUser()) {
            Navigator.showLoginWindowFor(DcConfigManager.getManifest().base.loginToast.COMMENT);
            return Observable.error(new NeedLoginException());
        }

        // postComment is wrapped so both branches feed it the same way: a null key when there is
        // no picture, otherwise the first uploaded key.
        DrawableBitmapTransformer<String, Observable<CommentResponse>> addRequest =
                pictureKey -> postComment(data, targetId, targetType, page, pictureKey);
        Observable<CommentResponse> addRx;
        // A null key makes postComment skip pictureKeys, since TextUtils.isEmpty treats null as
        // empty.
        if (picture == null || picture.isEmpty()) {
            addRx = addRequest.call(null);
        } else {
            // Only the first key is used. An empty key list makes get(0) throw inside map; that
            // error reaches handleCommentError as a non-HTTP error and is passed on unchanged.
            addRx = picture.getKeysObs()
                    .map(pictures -> firstPictureKey(pictures))
                    .flatMap(addRequest::call);
        }
        // Every failure of the upload or of the post lands here. Only an E103 HttpException is
        // turned into the confirm flow.
        return addRx.onErrorResumeNext((Function<Throwable, ObservableSource<CommentResponse>>) throwable ->
                handleCommentError(page, data, targetId, targetType, picture, throwable));
    }

    /**
     * Writes pictureKeys, targetId, targetType and pageName straight into the caller's map, so
     * that map holds these keys after the call and a forced retry copies them along.
     */
    private static Observable<CommentResponse> postComment(Map<String, Object> data, String targetId, String targetType, String page, String picKey) {
        if (!TextUtils.isEmpty(picKey)) {
            data.put("pictureKeys", Collections.singletonList(picKey));
        }
        data.put("targetId", targetId);
        data.put("targetType", targetType);
        data.put("pageName", page);
        return RequestFactory.jsonRequest(CommentResponse.class)
                .filter(ToastHelper::showUgcIncentiveToast)
                .setParams(data)
                .fetch("/comments/add");
    }

    private static String firstPictureKey(List<String> picKeys) {
        return picKeys.get(0);
    }

    /**
     * Returns the original error unless it is an HttpException whose response has code E103. In
     * that case it dismisses the current toast and needs a top activity to host the dialog,
     * erroring if there is none. It then logs a view event titled with the server's message and
     * shows a non-cancelable two-button dialog with that message as its title; the chosen button
     * decides whether to retry.
     */
    private static ObservableSource<CommentResponse> handleCommentError(String page, Map<String, Object> data, String targetId, String targetType, SendingPicture picture, Throwable throwable) {
        if (throwable instanceof HttpException) {
            ServerResponse serverResponse = ((HttpException) throwable).response;
            if (serverResponse != null && "E103".equals(serverResponse.getCode())) {
                Toaster.cancelCurrent();
                Activity context = ActivityTracker.getInstance().getTopActivity();
                if (context == null) {
                    return Observable.error(new Exception("context is null"));
                }
                ServiceHub.getStatService()
                        .trackViewArgs(PageTrack.of("pop_up_window", page)
                                .addParam(new Pair<>("title", serverResponse.getError())));
                return DialogUtil.createOptionObservable(DialogOption.newBuilder(context)
                        .title(serverResponse.getError())
                        .positiveText("确定发送")
                        .negativeText("再改改")
                        .cancelable(false)
                        .build()
                )
                        .flatMap(b -> {
                            // retryCommentWithForce treats true as the send choice and resends;
                            // false ends the stream in an error.
                            return retryCommentWithForce(page, serverResponse, data, targetId, targetType, picture, b);
                        });

            }
        }
        return Observable.error(throwable);
    }

    /**
     * Logs which button was pressed. On the positive choice it runs addComment again with force
     * set, so the login check and picture path repeat and another E103 would reopen the dialog.
     * The negative choice ends the stream with a "user cancel comment add" error.
     */
    private static Observable<CommentResponse> retryCommentWithForce(String page, ServerResponse serverResponse, Map<String, Object> data, String targetId, String targetType, SendingPicture picture, Boolean isPositive) {
        ServiceHub.getStatService()
                .trackClickArgs(PageTrack.of("pop_up_window", page)
                        .addParam(new Pair<>("title", serverResponse.getError()))
                        .addParam(new Pair<>("content", isPositive ? "确定发送" : "再改改")));
        if (isPositive) {
            // Copying keeps the force flag out of the caller's map.
            Map<String, Object> newData = new HashMap<>(data);
            newData.put("force", true);
            return addComment(targetId, targetType, page, picture, newData);
        }
        return Observable.error(new Exception("user cancel comment add"));
    }

    public static Observable<SuccessResponse> removeComment(String commentId, String targetType) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("id", commentId)
                .addParam("targetType", targetType)
                .fetch("/comments/remove");
    }

    /**
     * liked selects the endpoint: true posts to like, false to unlike, with the same id and
     * targetType sent to both.
     */
    public static Observable<SuccessResponse> likeComment(String commentId, String targetType, boolean liked) {
        if (!UserManager.getInstance().isLoginUser()) {
            Navigator.showLoginWindowFor(DcConfigManager.getManifest().base.loginToast.LIKE);
            return Observable.error(new NeedLoginException());
        }
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("id", commentId)
                .addParam("targetType", targetType)
                .fetch(liked ? "/comments/like" : "/comments/unlike");
    }

    public static Observable<SuccessResponse> reportComment(String commentId, String targetType, Map<String, ?> reportData) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("targetId", commentId)
                .addParam("targetType", targetType)
                .setParams(reportData)
                .fetch("/reports/add");
    }

    /**
     * As with comments, liked picks the endpoint, but here ApiPaths resolves the like or unlike
     * path by message type.
     */
    public static Observable<SuccessResponse> likeMessage(String messageId, String type, String page, boolean liked) {
        if (!UserManager.getInstance().isLoginUser()) {
            Navigator.showLoginWindowFor(DcConfigManager.getManifest().base.loginToast.LIKE);
            return Observable.error(new NeedLoginException());
        }
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("id", messageId)
                .addParam("pageName", page)
                .fetch(liked ? ApiPaths.likePath(type) : ApiPaths.unlikePath(type));
    }

    /**
     * sharePage is sent under the key method.
     */
    public static Observable<SuccessResponse> shareMessage(String messageId, String type, String sharePage) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("id", messageId)
                .addParam("method", sharePage)
                .fetch(ApiPaths.sharePath(type));
    }

    /**
     * No login check is made here, unlike likeMessage; collected picks the collect or uncollect
     * path for the type.
     */
    public static Observable<CollectResponse> collectMessage(String messageId, String type, String page, boolean collected) {
        return RequestFactory.jsonRequest(CollectResponse.class)
                .addParam("pageName", page)
                .addParam("id", messageId)
                .fetch(collected ? ApiPaths.collectPath(type) : ApiPaths.uncollectPath(type));
    }

    public static Observable<SuccessResponse> repostUgcMessage(UgcMessage data, String topicId) {
        return reportComment(data.id, data.type,
                RequestParams.create()
                        .put("topicId", data.hasTopic() ? data.getTopic().id : null)
                        .put("category", topicId)
                        .put("readTrackInfo", data.getReadTrackInfo())
                        .getParams());
    }
}
