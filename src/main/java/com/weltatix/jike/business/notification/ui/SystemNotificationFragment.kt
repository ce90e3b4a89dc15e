/*
 * A list screen for system notifications, built on RgListFragment: its overrides supply the
 * load-more list view, the pull-refresh layout, the adapter and the empty-state resources. Pages
 * come from SystemNotificationApi keyed by loadKey, and a first-page response also registers the
 * system notification stats in MeEntryRepository. When the view is initialised, NotificationGuide
 * is asked to show its notification-permission guide if it is due.
 */
package com.weltatix.jike.business.notification.ui

import android.view.View
import android.view.ViewGroup
import com.weltatix.jike.business.notification.guide.NotificationGuide
import com.weltatix.jike.business.notification.ui.viewholder.SystemNotificationViewHolder
import com.weltatix.jike.business.unread.MeEntryRepository
import com.weltatix.jike.core.scaffold.adapter.BaseViewHolder
import com.weltatix.jike.data.server.meta.type.notification.SystemNotification
import com.weltatix.jike.data.server.response.SystemNotificationListResponse
import com.weltatix.jike.model.api.SystemNotificationApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.ui.fragment.RgListFragment
import com.weltatix.jike.view.LoadMoreRecyclerView
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.refresh.PullRefreshLayout
import com.weltatix.jike.view.widget.refresh.RefreshTarget
import io.belvinor.jellow.R
import io.reactivex.Observable

class SystemNotificationFragment : RgListFragment<PullRefreshLayout<SystemNotification>>() {

    override fun getPageName(): String = "NOTIFICATIONS_SYSTEM"

    override fun getSecondaryPageName(): String =
        getString(R.string.activity_title_system_notification)

    /**
     * The list view comes from createListView, so paging follows its requestPage override.
     */
    override fun createRecyclerView(): LoadMoreRecyclerView<*> = createListView()

    override fun createRefreshLayout(): PullRefreshLayout<SystemNotification> = createPullRefreshLayout()

    override fun createAdapter(): BaseListAdapter<SystemNotificationViewHolder, SystemNotification> = SystemNotificationAdapter()

    /**
     * Pairs the placeholder drawable with the empty title string, in that order.
     */
    override fun getEmptyViewRes(): IntArray = intArrayOf(R.drawable.placeholder_no_notification, R.string.system_notification_empty_title)

    override fun initView(view: View) {
        super.initView(view)
        // Passes a no-op finish callback and ignores the Boolean result, so nothing else here
        // waits on the guide.
        showPermissionTip {}
    }

    /**
     * Returns whatever showGuideIfDue returns and forwards finishFunc unchanged, so other callers
     * can react when the guide finishes.
     */
    fun showPermissionTip(finishFunc: () -> Unit): Boolean = NotificationGuide.showGuideIfDue("开启「允许通知」权限，第一时间接收Jellow官方的系统通知", finishFunc)

    /**
     * requireContext() throws if called before the fragment is attached.
     */
    protected fun createListView(): LoadMoreListView<SystemNotification, SystemNotificationListResponse> = object : LoadMoreListView<SystemNotification, SystemNotificationListResponse>(requireContext()) {

        // loadKey goes straight to the API, and a null key is the first page. doOnNext runs on
        // each emitted response before subscribers get it, so a failed first request never reaches
        // the register call.
        override fun requestPage(loadKey: Any?): Observable<SystemNotificationListResponse> = SystemNotificationApi.listSystemNotifications(loadKey)
                .doOnNext {
                    // 仅在加载第一页时
                    if (loadKey == null) {
                        // Each successful first-page response calls register again, including
                        // repeated first-page loads.
                        MeEntryRepository.systemNotificationStats.register()
                    }
                }
    }

    /**
     * Needs an attached fragment for the same reason as createListView.
     */
    protected fun createPullRefreshLayout(): PullRefreshLayout<SystemNotification> = PullRefreshLayout(requireContext())

    /**
     * Hands the holder class to the base adapter. Each created holder gets this adapter as its
     * host ItemList.
     */
    class SystemNotificationAdapter : BaseListAdapter<SystemNotificationViewHolder, SystemNotification>(SystemNotificationViewHolder::class.java) {

        override fun createItemHolder(parent: ViewGroup): SystemNotificationViewHolder {
            return SystemNotificationViewHolder(parent, this)
        }
    }
}
