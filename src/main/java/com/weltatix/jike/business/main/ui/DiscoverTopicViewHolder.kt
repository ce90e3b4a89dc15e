/*
 * Extends the shared topic row with a subscriber count, an intro line and a badge for topics
 * published today. createSubscribeUpdater gives the base class a count updater that also holds the
 * subscribers label. onBind lets the base class bind first, then fills this row's own views from
 * item.
 */
package com.weltatix.jike.business.main.ui

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.topic.TopicViewHolder
import com.weltatix.jike.business.core.viewholder.topic.subscribe.SubscribeCountUpdater
import com.weltatix.jike.business.core.viewholder.topic.subscribe.TopicSubscribeViewAdapter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.DateFormatUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.ui.image.TopicImageLoader
import com.weltatix.jike.widget.view.poptext.PopTextView
import io.belvinor.jellow.R

/**
 * A discover topic row; the views it adds are bound through the annotated fields.
 */
class DiscoverTopicViewHolder(itemView: View, host: ItemList<*>) : TopicViewHolder(itemView, host) {


    @BindView(R.id.lay_topic_badge)
    internal lateinit var layTopicBadge: View
    @BindView(R.id.tv_topic_subscribers)
    internal lateinit var tvTopicSubscribers: PopTextView
    @BindView(R.id.tv_topic_intro)
    internal lateinit var tvTopicIntro: TextView

    override fun createSubscribeUpdater(): SubscribeCountUpdater {
        // The updater drives the subscribe control through TopicSubscribeViewAdapter, and popText
        // hands it the subscribers label as well.
        return SubscribeCountUpdater(TopicSubscribeViewAdapter(tvTopicSubscribe)).apply { popText = tvTopicSubscribers }
    }

    override fun onBind(topic: Topic?, item: Topic, position: Int) {
        // Base binding runs first; every line after it reads from item, not from the nullable
        // topic.
        super.onBind(topic, item, position)
        TopicImageLoader(item).loadInto(ivTopicPic)

        tvTopicIntro.text = item.intro()
        // The badge shows only for topics published today; otherwise it
        // takes no space.
        layTopicBadge.visibility = if (DateFormatUtils.isSameDay(item.topicPublishDate.millis)) View.VISIBLE else View.GONE
    }
}
