/*
 * Builds topic requests: each method assembles parameters with RequestFactory and returns an
 * Observable for a /topics, /users/topics or /customTopics endpoint, with nothing sent until
 * subscribed. A few add local steps. listUserTopics can cache its list under a caller-given scope,
 * and changeSubscription updates shortcut state and posts events after the server answers.
 * listSimilarTopics reduces a list to its first element. RequestParams carries ids, keyword,
 * paging, page and scope into getTopic, fetchTopic and listUserTopics.
 */
package com.weltatix.jike.model.api;

import android.text.TextUtils;

import com.weltatix.jike.business.web.model.ShortcutKey;
import com.weltatix.jike.core.ServiceHub;
import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.core.log.Logger;
import com.weltatix.jike.core.util.RxUtils;
import com.weltatix.jike.data.server.meta.topic.SimilarTopic;
import com.weltatix.jike.data.server.meta.topic.Topic;
import com.weltatix.jike.data.server.meta.topic.TopicCategory;
import com.weltatix.jike.data.server.response.TypeNeoListResponse;
import com.weltatix.jike.data.server.response.topic.SimilarTopicListResponse;
import com.weltatix.jike.data.server.response.topic.TopicCategoryResponse;
import com.weltatix.jike.data.server.response.topic.TopicListResponse;
import com.weltatix.jike.data.server.response.topic.TopicResponse;
import com.weltatix.jike.global.UserManager;
import com.weltatix.jike.global.bus.EventBusHelper;
import com.weltatix.jike.network.ApiUrl;
import com.weltatix.jike.network.RequestFactory;

import io.reactivex.Observable;
import io.reactivex.functions.Predicate;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicApi {

    /**
     * Wraps the single id in RequestParams and reuses fetchTopic.
     */
    public static Observable<Topic> getTopic(String id) {
        RequestParams params = RequestParams.newBuilder().setIds(Collections.singletonList(id)).build();
        return fetchTopic(params);
    }

    public static Observable<Topic> fetchTopic(RequestParams params) {
        // Only the first id is sent, so an empty id list throws IndexOutOfBoundsException while
        // the request is built; ref is added only for a non-empty keyword.
        return RequestFactory.jsonRequest(TopicResponse.class)
                .param("id", params.ids.get(0))
                .paramIf("ref", params.keyword, !TextUtils.isEmpty(params.keyword))
                .get("/topics/get")
                .compose(RxUtils.dataTransformer());
    }

    public static Observable<Topic> getTopicDetail(String id, Map<String, String> params) {
        // Caller-supplied params are added to the request after the id.
        return RequestFactory.jsonRequest(TopicResponse.class)
                .param("id", id)
                .params(params)
                .get("/topics/getDetail")
                .compose(RxUtils.dataTransformer());
    }

    public static Observable<TopicListResponse> listSubscribedTopics(String username, Object loadMoreKey) {
        return RequestFactory.jsonRequest(TopicListResponse.class)
                .param("limit", ApiUrl.getApiVersion())
                .param("username", username)
                .param("loadMoreKey", loadMoreKey)
                .post("/topics/listSubscribed");
    }

    public static Observable<List<Topic>> listUserTopics(RequestParams requestParams) {
        // categoryId comes from page and is sent only when no topic ids are given and page is
        // non-zero: ids null with page 3 sends categoryId 3, while any ids list omits it.
        return RequestFactory.jsonRequest(TopicListResponse.class)
                .param("limit", requestParams.limit)
                .param("skip", requestParams.offset)
                .param("ref", requestParams.keyword)
                .param("topicIds", requestParams.ids)
                .paramIf("categoryId", requestParams.page, requestParams.ids == null && requestParams.page != 0)
                .post("/users/topics/list")
                .map(res -> cacheTopics(requestParams, res));
    }

    /**
     * With a non-empty scope the returned list is stored in the cache service under that scope
     * before being emitted; an empty or null scope skips caching.
     */
    private static List<Topic> cacheTopics(RequestParams requestParams, TopicListResponse res) {
        if (!TextUtils.isEmpty(requestParams.scope)) {
            ServiceHub.getCacheService().put(requestParams.scope, res.data);
        }
        return res.data;
    }

    public static Observable<TopicListResponse> listSubscribedTopicsByFilter(SortOptions sortOptions,
        Object loadMoreKey) {
        // Always lists the logged-in user's subscriptions, reading the username from UserManager
        // when this method is called.
        return RequestFactory.jsonRequest(TopicListResponse.class)
                .param("username", UserManager.getInstance().getUser().username)
                .param("limit", ApiUrl.getApiVersion())
                .param("loadMoreKey", loadMoreKey)
                .addParam("sortBy", sortOptions.getSortType())
                .addParam("filterShortcuts", sortOptions.getIncludeTop())
                .addParam("includeRecentPost", sortOptions.getIncludeHidden())
                .post("/topics/listSubscribed");
    }

    /**
     * The response type is chosen by the caller through clazz.
     */
    public static <T> Observable<T> listCommonTopics(Class<T> clazz, String username, Integer limit, Object loadMoreKey) {
        return RequestFactory.jsonRequest(clazz)
                .param("username", username)
                .param("limit", limit)
                .param("loadMoreKey", loadMoreKey)
                .post("/topics/listCommonTopics");
    }

    public static <T> Observable<T> listCreatedCustomTopics(Class<T> clazz, Integer limit, Object loadMoreKey) {
        return RequestFactory.jsonRequest(clazz)
                .param("loadMoreKey", loadMoreKey)
                .param("limit", limit)
                .post("/customTopics/custom/listCreated");
    }

    /**
     * 关注图圈
     *
     * @param status 订阅状态
     */
    public static Observable<SuccessResponse> changeSubscription(Topic topic, int status,
        String occasion) {
        Logger.info("topic ref %s refRemark %s", topic.ref, topic.refRemark);
        // status maps to two flags: 0 sends subscribed false and push false, 1 sends subscribed
        // true and push false, 2 sends both true.
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .param("topicObjectId", topic.id)
                .param("ref", topic.ref)
                .param("refRemark", topic.refRemark)
                .param("actionNonce", occasion)
                .param("subscribed", status != 0)
                .param("push", status == 2)
                .param("pageName", topic.currentPageName())
                .param("readTrackInfo", topic.getReadTrackInfo())
                .post("/users/topics/changeSubscriptionStatus")
                .doOnNext(response -> updateShortcutState(status, topic, response));
    }

    /**
     * Runs after each server response. Unsubscribing a topic that is in shortcuts clears the flag
     * and hands the topic to ShortcutsApi, and no shortcuts event is posted in that case.
     * Otherwise the event is posted only when subscribed-ness changes: raw value 0 to status 1
     * posts, raw 2 to status 1 does not.
     */
    private static void updateShortcutState(int status, Topic topic, SuccessResponse response) {
        if (status == 0 && topic.inShortcuts) {
            //从常用移除并广播
            topic.inShortcuts = false;
            ShortcutsApi.postTopicChanged(topic);
        } else if ((topic.subscribedStatusRawValue != 0) != (status != 0)) {
            // 订阅状态有变化时通知
            EventBusHelper.post(ShortcutKey.shortcuts());
        }
    }

    public static Observable<SuccessResponse> changeSubscriptionDefault(Topic topic, int status) {
        // Same request with a null occasion.
        return changeSubscription(topic, status, null);
    }

    public static Observable<SimilarTopic> listSimilarTopics(String id, String excluded) {
        // count 1 requests one result; an empty data list is filtered out so the stream completes
        // with no item, otherwise only element 0 is emitted.
        return RequestFactory.jsonRequest(SimilarTopicListResponse.class)
                .param("id", id)
                .param("excluded", excluded)
                .param("count", 1)
                .get("/topics/listSimilarTopics")
                //obtain only the first element
                .filter((Predicate<SimilarTopicListResponse>) TopicApi::hasSimilarTopics)
                .map(TopicApi::firstSimilarTopic);
    }

    private static boolean hasSimilarTopics(SimilarTopicListResponse res) {
        return !res.data.isEmpty();
    }

    private static SimilarTopic firstSimilarTopic(SimilarTopicListResponse res) {
        return res.data.get(0);
    }

    public static Observable<TypeNeoListResponse> listRecommendedTopics(HashMap<String, Object> params) {
        return RequestFactory.jsonRequest(TypeNeoListResponse.class)
                .params(params)
                .post("/topics/listRecommendedTopicsForUserPostV2");
    }

    public static Observable<TypeNeoListResponse> listInvolvedUsers(String topicId, Object loadMoreKey) {
        return RequestFactory.jsonRequest(TypeNeoListResponse.class)
                .param("topicId", topicId)
                .param("loadMoreKey", loadMoreKey)
                .post("/topics/listInvolvedUsers");
    }

    //标签图圈
    public static Observable<List<TopicCategory>> listTopicCategories() {
        return RequestFactory.jsonRequest(TopicCategoryResponse.class)
                .get("/topics/discovery/listTabs")
                .map(TopicApi::extractCategories);
    }

    private static List<TopicCategory> extractCategories(TopicCategoryResponse res) {
        return res.data;
    }

    public static Observable<TopicListResponse> listDiscoveryTopics(String type, Object loadMoreKey) {
        return RequestFactory.jsonRequest(TopicListResponse.class)
                .param("type", type)
                .param("loadMoreKey", loadMoreKey)
                .post("/topics/discovery/listTopics");
    }

    /**
     * type is formatted into the path, so type hot posts to /topics/tabs/hot/feed; subTab travels
     * as topicId, sortBy as option and filter as priors.
     */
    public static Observable<TypeNeoListResponse> listTabFeed(String type, String subTab, String sortBy, String filter, Object loadMoreKey) {
        return RequestFactory.jsonRequest(TypeNeoListResponse.class)
                .param("topicId", subTab)
                .param("option", sortBy)
                .param("priors", filter)
                .param("loadMoreKey", loadMoreKey)
                .post(String.format("/topics/tabs/%s/feed", type));
    }

}
