/*
 * Base view holder for recommended-topic cards. It draws a rounded, stroked background, loads the
 * topic thumbnail, shows the recommend reason and logs a view stat once per item, tagged with the
 * subclass's recommendType. The close button removes the card, reports a dislike and recycles the
 * holder. Subscribing hands the adapter's topic list to RecommendTopicManager, which inserts or
 * removes the related recommended topic.
 */
package com.weltatix.jike.business.recommend.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.core.viewholder.topic.TopicViewHolder
import com.weltatix.jike.business.recommend.RecommendTopicManager
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.recommend.item.RecommendTopic
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.model.api.TopicRecommendApi
import com.weltatix.jike.ui.image.TopicImageLoader
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

abstract class RecommendTopicViewHolder(itemView: View, host: ItemList<*>) : TopicViewHolder(itemView, host) {

    @BindView(R.id.ivClose)
    lateinit var ivClose: ImageView

    @BindView(R.id.tvSquareEntry)
    lateinit var tvSquareEntry: TextView

    @BindView(R.id.tvRecommendReason)
    lateinit var tvRecommendReason: TextView

    protected abstract val recommendType: String

    override fun bindViews() {
        super.bindViews()

        ViewDecorator.newStroke(R.color.jike_divider_gray)
            .setFillColorRes(R.color.jike_background_white)
            .setCornerRadiusRes(R.dimen.recommend_topic_item_radius)
            .applyTo(itemView)

        // Clicks are dropped while the holder has no data or its data is not a RecommendTopic, so
        // only recommendation cards can be dismissed.
        RxView.clicks(ivClose).map(AnyToUnit)
            .mapNonNull { data }
            .filter { data is RecommendTopic }
            .map { data as RecommendTopic }
            .doOnNext {
                // The card leaves the adapter at this holder's position before the dislike request
                // is sent; the request's result is not observed.
                adapterRaw.removeItemAt(position)
                TopicRecommendApi.dislikeTopic(it).subscribe()
                onRecycle()
            }
            .subscribe()
    }

    override fun onBind(topic: Topic?, item: Topic, i: Int) {
        super.onBind(topic, item, i)

        TopicImageLoader(item)
            .withThumbnail()
            .setCornerRadius(context2.dip(5f))
            .setPlaceholder(R.drawable.round_rect_radius_5_img_placeholder)
            .loadInto(ivTopicPic)

        // 如果话题不是推荐话题，则不展示推荐理由
        if (item !is RecommendTopic) return

        tvRecommendReason.text = item.recommendReason
        // The flag lives on the item, so rebinding the same item object does not log the view
        // again.
        if (!item.tracked) {
            item.tracked = true
            ServiceHub.statService.trackViewWithMap(item, "horizontal_recommendation_received_individual",
                    mapOf("type" to recommendType))
        }
    }

    override fun onSubscribed(topic: Topic) {
        // The unchecked cast assumes the adapter behind this holder holds Topic items.
        RecommendTopicManager.onSubscriptionChanged(adapterRaw as ItemList<Topic>, topic)
    }

    /**
     * The card background uses 3dp corners, apart from the 5dp corners set on the thumbnail in
     * onBind.
     */
    override val radiusDp: Float? get() = 3f
}
