/*
 * Shows a topic row and handles taps on the whole item. Binding fills the content text. Each
 * accepted click opens the topic, sends a click statistic and then calls a hook that subclasses
 * can override. Subclasses change the statistic's event name and add parameters through two
 * overridable properties.
 */
package com.weltatix.jike.business.core.viewholder.topic

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import io.belvinor.jellow.R
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.Navigator

open class BaseTopicViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<Topic>(itemView, host) {

    @BindView(R.id.iv_topic_pic)
    lateinit var ivTopicPic: ImageView
    @BindView(R.id.tv_topic_content)
    lateinit var tvTopicContent: TextView

    protected open val eventName: String
        get() = "view_topic"

    protected open val extraParams: Map<String, Any>
        get() = emptyMap()

    override fun bindViews() {
        super.bindViews()

        // Clicks are passed on only while hasData() is true, so data is not read before a topic is
        // bound.
        itemView.clicks()
                .filter { hasData() }
                .doOnNext {
                    Navigator.openTopic(itemView.context, data)

                    val params = mutableMapOf<String, Any>("content_id" to data.id,
                            "content_type" to "TOPIC")
                    // Subclass parameters are added after the defaults, so a key such as
                    // content_type in extraParams overwrites the default value.
                    params.putAll(extraParams)
                    ServiceHub.statService.trackClickWithMap(data, eventName, params)
                    onTopicClick(data)
                }
                .subscribe()
    }

    override fun onBind(topic: Topic?, item: Topic, pos: Int) {
        tvTopicContent.text = item.content
    }

    /**
     * Empty hook that runs after navigation and tracking on each accepted click.
     */
    protected open fun onTopicClick(topic: Topic) {

    }
}
