package com.weltatix.jike.model.api;

import com.weltatix.jike.core.domain.SuccessResponse;
import com.weltatix.jike.data.client.InvalidDataFilter;
import com.weltatix.jike.data.server.meta.type.notification.ActionItem;
import com.weltatix.jike.data.server.meta.type.notification.Notification;
import com.weltatix.jike.data.server.meta.type.notification.NotificationUnreadStats;
import com.weltatix.jike.data.server.response.NotificationListResponse;
import com.weltatix.jike.network.RequestFactory;

import java.util.List;

import io.reactivex.Observable;

/**
 * Request wrappers for the notification endpoints. Both list loaders run the same filtering on
 * each response before subscribers see it.
 */
public class NotificationApi {

    private static void onNotificationsLoaded(NotificationListResponse response) {
        filterNotifications(response.data);
    }

    /**
     * Filters the list in place, so callers see the shortened list on the same response object.
     */
    private static void filterNotifications(List<Notification> notifications) {
        InvalidDataFilter.removeInvalid(notifications, notification -> shouldShowNotification(notification));
    }

    /**
     * A notification with no action item always passes. One with an action item passes only if it
     * has no reference item and is neither a follow action nor a merged-mentions action.
     */
    private static Boolean shouldShowNotification(Notification n) {
        ActionItem actionItem = n.actionItem;
        if (actionItem == null) {
            return true;
        }

        return n.referenceItem == null
                && !n.isFollowAction() && !n.isMergedMentionsAction();
    }

    /**
     * lastKey is sent as loadMoreKey for paging. The filter runs as a side effect on each emitted
     * response, before downstream subscribers receive it.
     */
    public static Observable<NotificationListResponse> loadNotifications(Object lastKey) {
        return RequestFactory.jsonRequest(NotificationListResponse.class)
                .enableAsync()
                .addParam("loadMoreKey", lastKey)
                .fetch("/notifications/list")
                .doOnNext(response -> onNotificationsLoaded(response));
    }

    public static Observable<SuccessResponse> setNotificationStopped(String notificationId, boolean stopped) {
        return RequestFactory.jsonRequest(SuccessResponse.class)
                .addParam("id", notificationId)
                .fetch(String.format("/notifications/%s", stopped ? "stopNotification" : "resumeNotification"));
    }

    public static Observable<NotificationUnreadStats> getUnreadStats() {
        return RequestFactory.jsonRequest(NotificationUnreadStats.class)
                .request("/notifications/unread");
    }

    /**
     * Same paging and filtering as loadNotifications, anchored at startNotificationId.
     */
    public static Observable<NotificationListResponse> loadMergedMentions(String notificationId, Object lastKey) {
        return RequestFactory.jsonRequest(NotificationListResponse.class)
                .addParam("startNotificationId", notificationId)
                .addParam("loadMoreKey", lastKey)
                .fetch("/notifications/listMergedMentions")
                .doOnNext(response -> onMergedMentionsLoaded(response));
    }

    private static void onMergedMentionsLoaded(NotificationListResponse response) {
        filterNotifications(response.data);
    }
}
