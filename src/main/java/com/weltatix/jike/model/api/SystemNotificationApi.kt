/*
 * Exposes the system notification endpoints as RxJava Observables built with RequestFactory. One
 * is a paged list, where loadMoreKey is passed through as given. The other is an unread-stats
 * lookup that takes no parameters and decodes straight into SystemNotificationUnreadStats.
 */
package com.weltatix.jike.model.api

import com.weltatix.jike.data.server.meta.unreadstats.SystemNotificationUnreadStats
import com.weltatix.jike.data.server.response.SystemNotificationListResponse
import com.weltatix.jike.network.RequestFactory
import io.reactivex.Observable

object SystemNotificationApi {

    @JvmStatic
    fun listSystemNotifications(loadMoreKey: Any?): Observable<SystemNotificationListResponse> {
        return RequestFactory.jsonRequest(SystemNotificationListResponse::class.java)
                .addParam("loadMoreKey", loadMoreKey)
                .fetch("/systemNotifications/list")
    }

    @JvmStatic
    fun getUnreadStats(): Observable<SystemNotificationUnreadStats> {
        return RequestFactory.jsonRequest(SystemNotificationUnreadStats::class.java)
                .request("/systemNotifications/unread")
    }
}
