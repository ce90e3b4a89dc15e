/*
 * Shows one similar-topic card in a RecyclerView. A rounded, stroked border is applied once when
 * the holder is created; bind then fills two images, a title and a subscriber count from a Topic.
 * Both images load the same middle-size URL but get different corner transforms. bind also
 * subscribes a click stream that logs "view_topic" and opens the topic. It reports an exposure
 * only while the topic's tracked flag is unset.
 */
package com.weltatix.jike.business.main.ui.topicdetail.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.business.main.ui.topicdetail.prettySubscribeCount
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.DimImageView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer

class SimilarTopicViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(ViewUtils.inflate(R.layout.list_item_topic_similar_topic_item, parent)) {

    init {
        // Set up in init, so the border is drawn once per holder rather than on every bind.
        ViewDecorator
                .newStroke(R.color.jike_divider_gray)
                .setStrokeWidth(0.5f)
                .setCornerRadius(10F)
                .applyTo(itemView)
    }

    fun bind(topic: Topic) {
        val ivBg = itemView.findViewById<DimImageView>(AppResources.id.ivBg)
        // Both transforms run in order: RoundedCornerTransformation(30) first, then 10dp corners
        // scaled for the screen density.
        RgGlideRequests.with(ivBg).load(topic.preferMiddleUrl())
                .transform(
                        RoundedCornerTransformation(30), RoundedCornerTransform(itemView.context, itemView.context.dip(10).toFloat()))
                .into(ivBg)

        val ivAvatar = itemView.findViewById<ImageView>(AppResources.id.ivAvatar)
        // Same URL as the background, but only 8dp corners.
        RgGlideRequests.with(ivAvatar).load(topic.preferMiddleUrl())
                .transform(RoundedCornerTransform(itemView.context, itemView.context.dip(8).toFloat()))
                .into(ivAvatar)

        itemView.findViewById<TextView>(AppResources.id.tvTitle).text = topic.content
        itemView.findViewById<TextView>(AppResources.id.tvSubtitle).text = topic.prettySubscribeCount("人加入")

        // AnyToUnit turns each click event into Unit so it matches the listener's Consumer<Unit>
        // type.
        RxView.clicks(itemView)
                .map(AnyToUnit)
                .subscribe(TopicClickListener(itemView, topic))

        // Report the exposure only once per topic
        if (!topic.tracked) {
            // The flag lives on the Topic object, so binding the same instance again skips this
            // report.
            topic.tracked = true
            ServiceHub.statService.trackView(topic, "horizontal_recommendation_received_individual")
        }
    }

    private class TopicClickListener(private val view: View, private val topic: Topic) : Consumer<Unit> {
        override fun accept(r: Unit) {
            ServiceHub.statService.track(topic, "view_topic")
            Navigator.openTopic(view.context, topic)
        }

    }

}
