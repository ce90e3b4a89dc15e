/*
 * Runs the subscribe button in a topic detail header by wrapping the text view in a
 * TopicSubscribeButton. It passes in callbacks for confirming, restyling and clicks. bind sets the
 * subscribed flag before binding the topic. That flag decides whether the subscribed style reads
 * "分享" or "已加入", and whether a click opens the topic or returns false.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.widget.TextView
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.jellow.R

class TopicDetailTopArea(view: TextView) {
    private val context = view.context
    private val card: TopicSubscribeButton

    /**
     * True only when the bound topic is subscribed and bind got top = true. It is set before
     * bindTopic, so a callback run from there reads the new value.
     */
    private var subscribed = false

    init {
        card = TopicSubscribeButton(
            view,
            { TopicSubscribeButton.checkIntroAndConfirm(context, it) },
            { TopicSubscribeButton.unsubscribeConfirm(context) },
            { pv, sub -> updateStyle(pv, sub) },
            { topic, pv -> onSubscribeClick(topic, pv) }
        )
    }

    fun bind(topic: Topic, top: Boolean = true) {
        // A subscribed topic bound with top = false gives false here.
        subscribed = topic.isSubscribed && top
        card.bindTopic(topic)
    }

    private fun onSubscribeClick(topic: Topic, pv: TextView): Boolean {
        val id = topic.id
        // The click is logged only when the topic has an id. The button's current text is logged
        // too, so the join and share states can be told apart.
        if (id != null) {
            val statService = ServiceHub.getStatService()
            statService.trackClickArgs(PageTrack.FACTORY.createWithSid("topic_detail_top_area", statService.getContextName(context)).addParam("topic_id" to id).addParam("subscribe_button_text" to pv.text))
        }
        // True only after opening the topic, which happens when the flag is set. Otherwise the
        // callback gets false.
        return if (subscribed) {
            Navigator.openTopic(ContextUtils.getActivity(pv.context), topic)
            true
        } else {
            false
        }
    }

    /**
     * sub picks the look: a white outline with white text, or a white fill with dark gray text and
     * the subscribe icon.
     */
    private fun updateStyle(pv: TextView, sub: Boolean) {
        if (sub) {
            ViewDecorator.newStroke(R.color.white)
                .setStrokeWidth(1f)
                .setCornerRadiusRes(Int.MAX_VALUE)
                .applyTo(pv)
            pv.setTextColor(pv.context.color(R.color.white))
            // This uses the field, not sub, so a subscribed topic bound with top = false shows
            // "已加入" with no icon.
            if (subscribed) {
                pv.text = "分享"
                pv.setDrawableLeft(
                    DrawableUtils.getTintedDrawable(
                        pv.context,
                        R.drawable.ic_messages_share,
                        pv.context.color(R.color.white
                        )
                    ), pv.context.dip(13), pv.context.dip(3)
                )
            } else {
                pv.text = "已加入"
                pv.setDrawableLeft(null)
            }
        } else {
            ViewDecorator.newCornerFill(R.color.white)
                .setRadiusRes(Int.MAX_VALUE)
                .applyTo(pv)
            pv.text = "加入"
            pv.setTextColor(pv.context.color(R.color.text_dark_gray))
            pv.setDrawableLeft(
                DrawableUtils.getTintedDrawable(
                    pv.context,
                    R.drawable.ic_topic_subscribe,
                    pv.context.color(R.color.text_dark_gray)
                ), pv.context.dip(12), pv.context.dip(3))
        }
    }
}
