/*
 * Binds one row of the user's subscribed topics, showing the topic image, when it was last updated
 * and a push icon. Tapping the push icon switches the topic's subscription status between 2, with
 * push, and 1, without push. The more icon opens a menu with a single unsubscribe item, which sets
 * the status to 0 and lowers the subscriber count by one. Both actions change the topic object and
 * post a TopicEvent only after the API emits.
 */
package com.weltatix.jike.business.main.ui

import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.core.viewholder.topic.subscribe.onTopicSubscribe
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.toast.RgPopupMenu
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.event.TopicEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.image.TopicImageLoader
import io.belvinor.jellow.R

/**
 * 我关注的圈子 item
 *
 */
class MyTopicViewHolder(itemView: View, host: ItemList<*>) : BaseTopicViewHolder(itemView, host) {

    @BindView(R.id.iv_topic_push)
    lateinit var ivTopicPush: ImageView
    @BindView(R.id.iv_topic_subscribe_more)
    lateinit var ivTopicSubscribeMore: ImageView
    @BindView(R.id.tv_topic_recent_update)
    lateinit var tvTopicRecentUpdate: TextView

    override fun bindViews() {
        super.bindViews()
        // The lambda reads data at click time, so a recycled holder always acts on the topic it
        // currently shows.
        ivTopicPush.clicks()
                .mapNonNull { data }
                .subscribe { this.onSubscribeClick(it) }
        ivTopicSubscribeMore.clicks()
                .mapNonNull { data }
                .subscribe { this.showPopupMenu(ivTopicSubscribeMore, it) }
    }

    override fun onBind(topic: Topic?, item: Topic, position: Int) {
        super.onBind(topic, item, position)
        TopicImageLoader(item).loadInto(ivTopicPic)
        // When the last post time is not valid, the text says the topic has no history.
        tvTopicRecentUpdate.text = if (item.lastMessagePostTime.isValid()) {
            ResUtil.getFormattedString(R.string.recently_update,
                    item.lastMessagePostTime.formatTime())
        } else ResUtil.getString(R.string.empty_topic_history)

        // 订阅状态 2 表示已开启推送
        val enablePush = item.subscribedStatusRawValue == 2
        // Only status 2 shows the "on" icon; statuses 1 and 0 both show "off".
        ivTopicPush.setImageResource(if (enablePush)
            R.drawable.ic_common_notification_on
        else
            R.drawable.ic_common_notification_off)
    }

    private fun showPopupMenu(view: View, topic: Topic) {
        val popup = RgPopupMenu.createPopupMenu(view)
        popup.menu
                .add(R.string.subscription_menu_cancel_sub)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
                .setOnMenuItemClickListener {
                    onUnsubscribeClick(topic)
                    // Returning true marks the menu click as handled.
                    true
                }
        RgPopupMenu.show(view.context, popup)
    }

    private fun onSubscribeClick(topic: Topic) {
        val enablePush = topic.subscribedStatusRawValue == 2
        // Toggles the status: 2 becomes 1, and any other value becomes 2; for example, a topic at
        // 1 sends 2.
        val subscribeStatus = if (enablePush) 1 else 2
        TopicApi.changeSubscriptionDefault(topic, subscribeStatus)
                .doOnNext {
                    topic.subscribedStatusRawValue = subscribeStatus
                    EventBusHelper.post(TopicEvent(topic))
                }
                .subscribe()
    }

    private fun onUnsubscribeClick(topic: Topic) {
        itemView.context.onTopicSubscribe {
            TopicApi.changeSubscriptionDefault(topic, 0)
                    .doOnNext {
                        topic.subscribedStatusRawValue = 0
                        // Lowers the shown subscriber count by one to match the unsubscribe that
                        // just succeeded.
                        topic.setSubscribersCount(topic.subscribersCount - 1)
                        EventBusHelper.post(TopicEvent(topic))
                    }
                    .subscribe()
        }
    }
}
