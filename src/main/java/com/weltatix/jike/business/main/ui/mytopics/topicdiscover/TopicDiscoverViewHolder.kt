/*
 * Extends the simple topic row with an intro text view. The intro gets a rounded light-gray
 * background with an 8f radius when views are bound. On each bind, the text is set only when
 * takeIfVisible, given whether the intro is non-empty, returns the view.
 */
package com.weltatix.jike.business.main.ui.mytopics.topicdiscover

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.business.core.viewholder.topic.SimpleTopicViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

open class TopicDiscoverViewHolder(itemView: View,
                                   host: ItemList<*>) : SimpleTopicViewHolder(itemView, host) {

    @BindView(R.id.tv_topic_intro)
    lateinit var tvTopicIntro: TextView

    override fun bindViews() {
        super.bindViews()
        ViewDecorator
                .newCornerFill(R.color.jike_very_light_gray_fa)
                .setRadius(8f)
                .bind(tvTopicIntro)
    }

    override fun onBind(topic: Topic?, item: Topic, i: Int) {
        super.onBind(topic, item, i)
        tvTopicIntro.takeIfVisible {
            item.intro().isNotEmpty()
        }?.text = item.intro()
    }
}
