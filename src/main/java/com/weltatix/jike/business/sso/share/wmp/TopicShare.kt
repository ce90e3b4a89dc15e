/*
 * A share card for a topic, where the topic itself is the WmpProvider. onBind fills the text views
 * with the topic's name, intro and member count. getBlocks returns two deferred loads: the topic's
 * middle-size image in a rounded frame with a thin border, and its original image circle-cropped
 * as the background. Each load runs its given callback through CallbackRequestListener. The views
 * are bound in init through bindViews.
 */
package com.weltatix.jike.business.sso.share.wmp

import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import com.weltatix.jike.data.client.ability.WmpProvider
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class TopicShare(private val topic: Topic) : WmpShareCard(R.layout.layout_wmp_card_topic) {

    @BindView(R.id.iv_bg)
    lateinit var ivBg: ImageView
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView
    @BindView(R.id.tv_description)
    lateinit var tvDescription: TextView
    @BindView(R.id.tv_subscribed_count)
    lateinit var tvSubscribedCount: TextView
    @BindView(R.id.iv_topic)
    lateinit var ivTopic: ImageView

    override fun getShareable(): WmpProvider {
        return topic
    }

    override fun onBind() {
        tvTitle.text = topic.content
        tvDescription.text = topic.intro()
        // The subscriber count is converted to Int before CountFormatter formats it, and a fixed
        // Chinese suffix is appended to the result.
        tvSubscribedCount.text = CountFormatter.formatCount(topic.subscribersCount.toInt(), false) + "人加入"
    }

    override fun getBlocks(): List<((() -> Unit) -> Unit)> {
        return listOf({
            RgGlideRequests.with(ivTopic)
                    .asBitmap()
                    .load(topic.preferMiddleUrl())
                    .transform(RoundedCornerTransform(ivTopic.context, borderWidth = ivTopic.context.dip(0.5f), borderColor = ivTopic.context.color(R.color.white_ar60)))
                    .listener(CallbackRequestListener { it() })
                    .withNoTransition()
                    .into(ivTopic)
        }, {
            RgGlideRequests.with(ivBg)
                    .asBitmap()
                    .load(topic.preferOriginalUrl())
                    .listener(CallbackRequestListener { it() })
                    .withNoTransition()
                    .circleCrop()
                    .into(ivBg)
        })
    }

    override fun getShareTitle(): String {
        // Fixed share text whose last character is written as a UTF-16 surrogate pair.
        return "推荐加入圈子\uD83D\uDC47"
    }

    init {
        bindViews()
    }
}
