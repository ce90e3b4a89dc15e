/*
 * Adds a subscribe toggle to the topic row. At view binding it wires a TopicSubscriber to the
 * subscribe view through an updater and a button adapter, and passes a lambda that reads the
 * currently bound topic on each click. At data binding it sets the toggle state without animation
 * and, when the updater has a count label, shows the formatted subscriber count. Subclasses tune
 * the behaviour through overridable properties and hooks.
 */
package com.weltatix.jike.business.core.viewholder.topic

import io.belvinor.jellow.R

import android.view.View
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.topic.subscribe.SubscribeButtonAdapter
import com.weltatix.jike.business.core.viewholder.topic.subscribe.SubscribeCountUpdater
import com.weltatix.jike.business.core.viewholder.topic.subscribe.TopicSubscribeViewAdapter
import com.weltatix.jike.business.core.viewholder.topic.subscribe.TopicSubscriber
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.widget.view.TopicSubscribeTextView

open class TopicViewHolder(itemView: View, host: ItemList<*>) : BaseTopicViewHolder(itemView, host) {

    @BindView(R.id.tv_topic_subscribe)
    lateinit var tvTopicSubscribe: TopicSubscribeTextView

    /**
     * When true, clicks change the topic locally without calling the server.
     */
    protected open val isLocalOnly: Boolean
        get() = false

    protected open val radiusDp: Float?
        get() = null

    protected open fun onSubscribed(topic: Topic) {
    }

    protected open val onSubscribeChanged: ((Topic) -> Unit)?
        get() = null

    protected open fun createSubscribeUpdater(): SubscribeCountUpdater {
        return SubscribeCountUpdater(TopicSubscribeViewAdapter(tvTopicSubscribe))
    }

    override fun bindViews() {
        super.bindViews()
        // The lambda reads data at click time, so the one subscriber set up here follows whatever
        // topic the recycled holder shows later.
        TopicSubscriber(SubscribeButtonAdapter(createSubscribeUpdater())) { data }
                .setLocalOnly(isLocalOnly)
                .setEventSender(adapterRaw)
                .setOnChanged(onSubscribeChanged)
                .setOnSuccess { onSubscribed(it) }
                .subscribe()

        radiusDp?.let { tvTopicSubscribe.setRadiusDp(it) }
    }

    override fun onBind(topic: Topic?, item: Topic, pos: Int) {
        super.onBind(topic, item, pos)
        // Each call builds a fresh updater that wraps the same views, so state set here lands on
        // those views.
        createSubscribeUpdater().subscribeView.setSubscribed(item.isSubscribed, false)
        createSubscribeUpdater().popText?.setText(CountFormatter.formatCappedCount(item.subscribersCount))
    }
}
