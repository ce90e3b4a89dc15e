/*
 * Extends the subscribable topic row with a subscriber count label and the topic image. Its
 * updater override attaches that label, so count changes made on subscribe or unsubscribe animate
 * into it. Binding loads the picture and, for subclasses that opt in, marks verified topics with a
 * badge.
 */
package com.weltatix.jike.business.core.viewholder.topic

import android.view.View
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.topic.subscribe.SubscribeCountUpdater
import com.weltatix.jike.business.core.viewholder.topic.subscribe.TopicSubscribeViewAdapter
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.ui.image.TopicImageLoader
import com.weltatix.jike.widget.view.badge.BadgeImageView
import com.weltatix.jike.widget.view.badge.BadgeInfo
import com.weltatix.jike.widget.view.poptext.PopTextView
import io.belvinor.jellow.R

open class SimpleTopicViewHolder(itemView: View, host: ItemList<*>) : TopicViewHolder(itemView, host) {

    @BindView(R.id.tv_topic_subscribers)
    lateinit var tvTopicSubscribers: PopTextView

    /**
     * Each call builds a new updater around the same views. The popText set here is what lets the
     * parent's onBind and the subscribe flow show the count.
     */
    override fun createSubscribeUpdater(): SubscribeCountUpdater {
        return SubscribeCountUpdater(TopicSubscribeViewAdapter(tvTopicSubscribe))
                .also { it.popText = tvTopicSubscribers }
    }

    override fun onBind(topic: Topic?, item: Topic, pos: Int) {
        super.onBind(topic, item, pos)
        TopicImageLoader(item).loadInto(ivTopicPic)
        // A badge is set only when the image view is a BadgeImageView and showsVerifiedBadge()
        // returns true. An unverified topic passes null instead of a badge info.
        ivTopicPic.let { it as? BadgeImageView }?.takeIf { showsVerifiedBadge() }
                ?.setSingleBadgeInfo(if (item.isVerified) BadgeInfo(R.drawable.ic_common_official_topic, BadgeInfo.middleRightRect) else null)
    }

    protected open fun showsVerifiedBadge() = false
}
