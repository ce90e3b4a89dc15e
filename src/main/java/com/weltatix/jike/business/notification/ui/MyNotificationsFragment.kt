/*
 * Supplies the pieces the base list fragment builds. These are a pull-to-refresh layout, a
 * load-more list whose pages come from NotificationApi, the notification adapter, an empty-state
 * picture and title, and the page name.
 */
package com.weltatix.jike.business.notification.ui

import com.weltatix.jike.business.notification.ui.viewholder.NotificationAdapter
import com.weltatix.jike.data.server.meta.type.notification.Notification
import com.weltatix.jike.data.server.response.NotificationListResponse
import com.weltatix.jike.model.api.NotificationApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import io.belvinor.jellow.R
import io.reactivex.Observable

/**
 * My notifications: comments, reposts, likes, follows, answers and mentions, newest first, paged.
 */
class MyNotificationsFragment : BaseNotificationListFragment<PullRefreshLayout<Notification>>() {

    override fun createRefreshLayout(): PullRefreshLayout<Notification> = PullRefreshLayout(requireContext())

    override fun createRecyclerView(): LoadMoreRecyclerView<*> = object : LoadMoreListView<Notification, NotificationListResponse>(requireContext()) {
        // The key the list hands over is passed unchanged to the API for each page request.
        override fun requestPage(loadMoreKey: Any?): Observable<NotificationListResponse> = NotificationApi.loadNotifications(loadMoreKey)
    }

    override fun createAdapter(): BaseListAdapter<*, *> = NotificationAdapter()

    /**
     * The array holds a drawable id, then a string id, in that order.
     */
    override fun getEmptyViewRes(): IntArray = intArrayOf(R.drawable.placeholder_no_notification, R.string.notification_empty_title)

    override fun getPageName(): String = "NOTIFICATIONS"
}
