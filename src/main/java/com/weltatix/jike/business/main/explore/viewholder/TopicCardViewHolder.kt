/*
 * Renders a topic card in the explore feed: a background image, the topic cover, title and
 * subscriber count, a subscribe button, and a strip of the topic's original posts shown as
 * bullets. bindViews wires click handling and the shared postCache once per holder, while onBind
 * fills the views for each card and starts a post fetch. Fetched posts go into postCache, which
 * feeds layBullet; afterShown and afterHidden start and stop the bullet animation as the card
 * enters and leaves view.
 */
package com.weltatix.jike.business.main.explore.viewholder

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.main.explore.bullet.OriginalPostBullet
import com.weltatix.jike.business.main.explore.widget.BulletLayout
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.business.main.ui.topicdetail.TopicSubscribeButton
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.data.server.meta.explore.TopicCard
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.getCountString
import com.weltatix.jike.model.api.DailyCardApi
import com.weltatix.jike.ui.image.TopicImageLoader
import com.weltatix.jike.widget.feedback.ScaleTouchFeedback
import com.weltatix.jike.widget.feedback.attachTouchFeedback
import io.belvinor.android.sdk.collection.replace
import io.belvinor.android.sdk.core.view.setVisibleOrGone
import io.belvinor.jellow.R
import io.reactivex.Maybe

class TopicCardViewHolder(view: View, host: ItemList<*>) : BaseExploreCardViewHolder<TopicCard>(view, host) {

    @BindView(R.id.layBullet)
    lateinit var layBullet: BulletLayout
    @BindView(R.id.tvTopicAction)
    lateinit var tvTopicAction: TextView
    @BindView(R.id.tvTopicTitle)
    lateinit var tvTopicTitle: TextView
    @BindView(R.id.tvTopicSubtitle)
    lateinit var tvTopicSubtitle: TextView
    @BindView(R.id.ivTopicCover)
    lateinit var ivTopicCover: ImageView
    @BindView(R.id.ivBackground)
    lateinit var ivBackground: ImageView
    @BindView(R.id.ivShare)
    lateinit var ivShare: View

    override fun bindViews() {
        super.bindViews()
        tvTopicAction.attachTouchFeedback(ScaleTouchFeedback())
        // The bullet layout reads posts from postCache, and the cache's listener records which
        // post was tapped, so both rely on this one cache instance.
        layBullet.setUpdater(postCache)
        postCache.listener = {
            ServiceHub.statService.trackClickWithMap(data, "view_original_post", mapOf("content_id" to it.id(), "content_type" to it.type()))
        }

        RxView.clicks(itemView)
                .subscribe {
                    Navigator.openTopic(itemView.context, data.topic)
                    ServiceHub.statService.trackClick(data, "view_topic")
                    // The card is recycled after navigating to the topic, following the
                    // click-tracking call.
                    onRecycle()
                }
        RxView.clicks(ivShare)
                .subscribe {
                    // The context is unwrapped to its Activity because sharing needs one; the map
                    // carries both the topic's and the card's id and type.
                    Navigator.shareExploreCard(ContextUtils.unwrapContext(itemView.context) as Activity,
                            data, hashMapOf("content_type" to data.topic.type(),
                            "content_id" to data.topic.id(),
                            "target_id" to data.id(),
                            "target_type" to data.type()))
                }

    }

    override fun onBind(card: TopicCard?, item: TopicCard, position: Int) {
        // Hidden until loadOriginalPosts learns whether the topic has any posts, so a recycled
        // holder does not show the previous card's bullets.
        layBullet.visibility = View.GONE
        val topic = item.topic
        // Preloads whichever image the branch below will load: the card's own background if set,
        // otherwise the topic's original picture.
        RgGlideRequests.with(itemView).load(item.backgroundPicUrl ?: topic.preferOriginalUrl()).preload()
        if (item.backgroundPicUrl == null) {
            // With no card background, the topic picture is used and its corners are rounded with
            // a radius of 30.
            RgGlideRequests.with(itemView).load(topic.preferOriginalUrl())
                    .placeholder(R.color.image_placeholder)
                    .transform(RoundedCornerTransformation(30))
                    .enableLayoutListener()
                    .into(ivBackground)
        } else {
            RgGlideRequests.with(itemView).load(item.backgroundPicUrl)
                    .placeholder(R.color.image_placeholder)
                    .enableLayoutListener()
                    .into(ivBackground)
        }
        TopicImageLoader(topic).loadInto(ivTopicCover)
        tvTopicTitle.text = topic.content
        // For example, a count string of "1.2万" and a suffix of "人关注" gives "1.2万 人关注".
        tvTopicSubtitle.text = "${topic.subscribersCount.toInt().getCountString()} ${item.subscribersTextSuffix}"

        loadOriginalPosts()

        TopicSubscribeButton(tvTopicAction,
                onBeforeSubscribe = { itemView.performClick();Maybe.empty() },
                onSubscribeStatusChanged = TopicSubscribeButton.Companion::setSubscribeStyle)
                .apply {
                    statusTexts = (
                            "去看看" to item.followButtonText
                    )
                    bindTopic(topic)
                }

    }

    private fun loadOriginalPosts() {
        // The request is tied to the Activity's lifecycle, not to this holder.
        DailyCardApi.fetchTopicPosts(data.topic.id())
                .bindLifecycle(ContextUtils.getActivity(itemView.context) as LifecycleOwner)
                .subscribe {
                    postCache.items.replace(it)
                    layBullet.setVisibleOrGone { it.isNotEmpty() }
                    // Bullets start only if the card is already on screen; otherwise afterShown
                    // starts them.
                    if (shown) {
                        layBullet.startBullets()
                    }
                }
    }

    override fun afterShown() {
        // Fetches again only when the cache holds no posts, for example when the fetch made in
        // onBind has not filled it.
        if (postCache.items.isEmpty()) {
            loadOriginalPosts()
        }
        layBullet.startBullets()
    }

    override fun afterHidden() {
        layBullet.stopBullets()
    }

    private val postCache = OriginalPostBullet()
}
