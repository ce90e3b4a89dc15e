/*
 * Renders a feed update in which users joined topics, giving the base holder its users, names and
 * the fixed summary text. Up to two topics appear as inflated rows, and a "view all" link appears
 * when there are more topic ids than rows shown. Clicking the card opens either the single topic
 * or the list of all topic ids. Each row click opens its topic and logs a click stat, and exposure
 * tracking adds the usernames and topic ids.
 */
package com.weltatix.jike.business.feed.ui.card.personalupdate

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.personalupdate.SubscribeTopicPersonalUpdate
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import io.belvinor.jellow.R

/**
 * Subscribe topic card
 */

class SubscribeTopicCard(itemView: View, host: ItemList<*>) : PersonalUpdateReferViewHolder<SubscribeTopicPersonalUpdate>(itemView, host) {

    companion object {}

    override fun getUsers(item: SubscribeTopicPersonalUpdate) = item.users

    override fun getUserNames(item: SubscribeTopicPersonalUpdate) = item.usernames

    override fun getSummary(item: SubscribeTopicPersonalUpdate) = "加入了圈子"

    protected override fun getReferText(): String? {
        val data = data ?: return null
        val topicCount = data.topicIds.size
        // Counts ids, not loaded topics: with 5 ids and 3 topics there are 2 rows, giving
        // "查看全部5个"; with 2 ids and 2 topics the result is null and no link is shown.
        return if (topicCount > getReferCount()) "查看全部${topicCount}个" else null
    }

    // At most two topics are shown inline
    protected override fun getReferCount(): Int {
        // Yields 0 rows when no item is bound.
        return data?.run { topics.size.coerceAtMost(2) } ?: 0
    }

    /**
     * Reads data when invoked, so it uses the item bound at click time and does nothing if none is
     * bound.
     */
    private val onAllTopicsClick: () -> Unit = {
        data?.let { Navigator.openInterestTopics(context2, "全部圈子", it.topicIds) }
    }

    override fun getOnReferClick() = onAllTopicsClick

    protected override fun bindUpdate(item: SubscribeTopicPersonalUpdate) {
        val topics = item.topics
        val topicIds = item.topicIds
        // The single-topic path needs exactly one id and one topic; 1 id with 0 topics, or 0 ids,
        // opens nothing.
        if (topicIds.size == 1 && topics.size == 1) {
            Navigator.openTopic(itemView.context, topics.first())
            // Usernames are joined with ", " into one ref_id string.
            ServiceHub.getStatService().trackClickWithMap(topics.first(), "view_topic", mapOf("ref_id" to item.users.joinToString { it.username }, "type" to "FOLLOWING_UPDATES"))
        } else if (topicIds.size > 1) {
            Navigator.openInterestTopics(itemView.context, "全部圈子", topicIds)
        }
    }

    override fun trackExposure(item: SubscribeTopicPersonalUpdate) {
        super.trackExposure(item)
        ServiceHub.statService.trackViewArgs(PageTrack.of("notifications_personal_update_news", ServiceHub.statService.getContextName(context2)).addParams(mapOf("type" to "subscribe_topic", "ref" to item.users.joinToString { it.username }, "extra_id" to item.topics.joinToString { it.id })))
    }

    protected override fun createReferItem(parent: ViewGroup, item: SubscribeTopicPersonalUpdate, index: Int): View {
        // The index must be below topics.size; getReferCount caps rows at that size.
        val topic = item.topics[index]
        val view = ViewUtils.inflate(R.layout.list_item_topic_refer, parent)

        RgGlideRequests.with(view.findViewById(ViewIds.ivTopic) as ImageView)
                .load(topic.preferThumbnailUrl())
                .placeholderResId(R.color.image_placeholder)
                .into(view.findViewById(ViewIds.ivTopic) as ImageView)

        (view.findViewById(ViewIds.tvTopic) as TextView).text = topic.content

        view.clicks().subscribe({
            // Opens by id with the topic's ref rather than passing the topic object as bindUpdate
            // does.
            Navigator.openTopicById(context2, topic.id, topic.ref)
            ServiceHub.getStatService().trackClickWithMap(topic, "view_topic", mapOf("ref_id" to item.users.joinToString { it.username }, "type" to "FOLLOWING_UPDATES"))
        })

        return view
    }
}
