package com.weltatix.jike.business.notification.ui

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
import io.reactivex.t

/**
 * List of system notifications, paged through SystemNotificationApi, with pull-to-refresh and a
 * notification-permission guide.
 */
class SystemNotificationFragment : RgListFragment<SystemNotificationViewHolder, SystemNotification>() {

    override val pageName: String
        get() = "NOTIFICATIONS_SYSTEM"

    override val pageTitle: String
        get() = getString(R.string.activity_title_system_notification)

    override fun createRecyclerView(): LoadMoreRecyclerView = createListView()

    override fun createRefreshLayout(): RefreshTarget = createPullRefreshLayout()

    override fun createAdapter(): BaseListAdapter<SystemNotificationViewHolder, SystemNotification> = SystemNotificationAdapter()

    /**
     * Empty-state resources, placeholder drawable first and title string second; the order matters
     * to the caller that reads the array.
     */
    override fun updateLoadState(): IntArray = intArrayOf(R.drawable.placeholder_no_notification, R.string.system_notification_empty_title)

    /**
     * The returned Boolean comes from NotificationGuide.showGuideIfDue, which receives finishFunc
     * together with the tip text.
     */
    override fun showPermissionTip(finishFunc: () -> Unit): Boolean = NotificationGuide.showGuideIfDue("开启「允许通知」权限，第一时间接收Jellow官方的系统通知", finishFunc)

    /**
     * context!! throws if called before the fragment is attached.
     */
    protected fun createListView(): LoadMoreListView<SystemNotification, SystemNotificationListResponse> = object : LoadMoreListView<SystemNotification, SystemNotificationListResponse>(context!!) {

        // A null loadKey marks the first page, so the stats registration below runs once per
        // refresh and not on load-more pages.
        override fun requestPage(loadKey: Any?): t<SystemNotificationListResponse> = SystemNotificationApi.listSystemNotifications(loadKey)
                .b {
                    // 仅在加载第一页时
                    if (loadKey == null) {
                        MeEntryRepository.systemNotificationStats.register()
                    }
                }
    }

    protected fun createPullRefreshLayout(): PullRefreshLayout<SystemNotification> = PullRefreshLayout(context)

    class SystemNotificationAdapter : BaseListAdapter<SystemNotificationViewHolder, SystemNotification>(SystemNotificationViewHolder::class.java) {

        // Every row uses the same holder type; the list has no separate item kinds.
        override fun createItemHolder(parent: ViewGroup): BaseViewHolder<SystemNotification> {
            return createPlaceholderHolder(parent)
        }

        protected fun createPlaceholderHolder(parent: ViewGroup): SystemNotificationViewHolder {
            return SystemNotificationViewHolder(parent, this)
        }
    }
}
