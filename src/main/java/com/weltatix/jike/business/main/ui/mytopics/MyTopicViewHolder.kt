/*
 * Binds one topic row in the user's topic list: a picture, a summary line with an optional orange
 * unread counter, and an overflow menu. onBind and row taps both redraw the summary through
 * updateSubContent. Joining and leaving both go through showTopicSheet, which changes the shared
 * Topic once the request emits and then posts a TopicEvent.
 */
package com.weltatix.jike.business.main.ui.mytopics

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.topic.BaseTopicViewHolder
import com.weltatix.jike.business.core.viewholder.topic.subscribe.TopicSubscriber
import com.weltatix.jike.business.core.viewholder.topic.subscribe.onTopicSubscribe
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.topic.ToppingTopic
import com.weltatix.jike.event.TopicEvent
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.model.api.ShortcutsApi
import com.weltatix.jike.model.api.TopicApi
import com.weltatix.jike.ui.image.TopicImageLoader
import com.weltatix.jike.view.widget.dialog.MultiStepMenuDialog
import com.weltatix.jike.view.widget.multistep.StepItem
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

open class MyTopicViewHolder(itemView: View, host: ItemList<*>) : BaseTopicViewHolder(itemView, host) {

    @BindView(R.id.tv_sub_content)
    lateinit var tvSubContent: TextView

    @BindView(R.id.iv_topic_subscribe_more)
    lateinit var ivTopicSubscribeMore: ImageView

    /**
     * Zeroing unreadCount and redrawing with hasUnread false drops the counter at once.
     */
    override fun onTopicClick(topic: Topic) {
        (topic as? ToppingTopic)?.let { it.unreadCount = 0 }
        updateSubContent(topic, false)
    }

    override fun bindViews() {
        super.bindViews()
        // data is read at tap time, so a recycled holder opens the menu for the topic it currently
        // holds.
        ivTopicSubscribeMore.clicks()
                .mapNonNull { data }
                .doOnNext { showTopicMenuOf(ivTopicSubscribeMore, it) }
                .subscribe()
    }


    override fun onBind(oldItem: Topic?, item: Topic, position: Int) {
        super.onBind(oldItem, item, position)

        TopicImageLoader(item).loadInto(ivTopicPic)

        updateSubContent(item)
    }

    private fun updateSubContent(data: Topic, hasUnread: Boolean = true) {
        // A non-empty recentPost wins; otherwise the recently-updated text is used if
        // lastMessagePostTime is valid; otherwise the value is null, which is later shown as the
        // empty-history string.
        val showText = data.recentPost?.takeUnless { it.isEmpty() }
                ?: data.lastMessagePostTime
                        .takeIf { it.isValid }
                        ?.let { ResUtil.getFormattedString(R.string.recently_update, it.formatTime()) }

        val finalText = if (showText != null) {
            // The prefix needs hasUnread, a ToppingTopic in shortcuts and an unreadCount above 0;
            // a count of 5 gives "[5条更新] ", and 150 is capped to "[99+条更新] ".
            val prefix = (data as? ToppingTopic)
                    ?.takeIf { hasUnread && it.inShortcuts }
                    ?.let {
                        if (it.unreadCount > 0) {
                            "[${if (it.unreadCount > 99) "99+" else it.unreadCount.toString()}条更新] "
                        } else null
                    }
            if (prefix != null) {
                val builder = SpannableStringBuilder("$prefix$showText")
                // Only indices 0 until prefix.length are coloured, so the summary after the prefix
                // keeps the default colour.
                builder.setSpan(
                        ForegroundColorSpan(tvSubContent.context.color(R.color.jike_orange)),
                        0, prefix.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                builder
            } else showText
        } else null

        tvSubContent.text = finalText ?: ResUtil.getString(R.string.empty_topic_history)
    }

    private fun showTopicMenuOf(v: View, topic: Topic) {
        val dialog = MultiStepMenuDialog(v)
        // Unsubscribed topics get only a join entry; subscribed ones get a pin toggle and, if
        // canQuitTopic allows, a leave entry.
        if (!topic.isSubscribed) {
            dialog.addSelection(MultiStepMenuDialog.Selection(StepItem(R.drawable.ic_pull_down_menu_add, "加入圈子")) {
                showTopicSheet(topic)
            })
        } else {
            // inShortcuts is captured when the menu is built, which fixes both the label and the
            // later toast.
            val enableTopping = !topic.inShortcuts
            dialog.addSelection(MultiStepMenuDialog.Selection(StepItem(
                    if (enableTopping) R.drawable.ic_pull_down_menu_stick else R.drawable.ic_pull_down_menu_unstick,
                    if (enableTopping) "置顶" else "取消置顶")) {
                ShortcutsApi
                        .toggleTopicShortcut(topic)
                        .doOnNext {
                            Toaster.showText(if (enableTopping) "已置顶" else "已取消置顶")
                        }
                        .subscribe()
            })
            if (canQuitTopic()) {
                dialog.addSelection(MultiStepMenuDialog.Selection(StepItem(R.drawable.ic_pull_down_menu_exit, "退出圈子")) {
                    showTopicSheet(topic)
                })
            }
        }
        dialog.show()
    }

    /**
     * Subclasses return false to hide the leave entry.
     */
    open fun canQuitTopic() = true

    private fun showTopicSheet(topic: Topic) {
        // resolveStatus picks the target for both join and leave; below, a status of 0 counts as
        // not subscribed.
        val targetStatus = TopicSubscriber.resolveStatus(topic)
        itemView.context.onTopicSubscribe(targetStatus) {
            TopicApi.changeSubscriptionDefault(topic, targetStatus)
                    .doOnNext {
                        val isSubscribed = targetStatus != 0
                        // The status, the subscriber count (plus or minus one) and the TopicEvent
                        // are applied only once the request emits.
                        topic.subscribedStatusRawValue = targetStatus
                        topic.setSubscribersCount(topic.subscribersCount + if (isSubscribed) 1 else -1)
                        EventBusHelper.post(TopicEvent(topic))
                        Toaster.showText("已${if (isSubscribed) "加入" else "退出"}圈子")
                    }
                    .subscribe()
        }
    }
}
