/*
 * Binds one related message into a card with media, text and an optional title, and opens that
 * message's comment page when the card is clicked. The click path builds CommentLaunchParams from
 * the bound message, then calls onRecycle, which the presenter's subclass uses to send its click
 * event.
 */
package com.weltatix.jike.business.comment.ui.presenter.related

import android.view.View
import android.widget.TextView
import butterknife.BindView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.UserMessage
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.view.widget.CircleDrawable
import com.weltatix.jike.view.widget.SingleMultiMediaLayout
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.setDrawableLeft
import io.belvinor.jellow.R

open class RelatedRecommendViewHolder(itemView: View, host: ItemList<*>) : ExposureViewHolder<Message>(itemView, host) {
    @BindView(R.id.lay_media)
    lateinit var layMedia: SingleMultiMediaLayout
    @BindView(R.id.tv_content)
    lateinit var tvContent: TextView
    @BindView(R.id.tv_title)
    lateinit var tvTitle: TextView

    override fun bindViews() {
        super.bindViews()
        // Each click is mapped to the message bound at that moment, so a reused holder opens
        // whatever it shows now.
        itemView.clicks()
                .mapNonNull { data }
                .subscribe { msg ->
                    val params = CommentLaunchParams(msg)
                            .apply {
                                if (msg.hasTopic()) extraId = msg.topic.ref
                            }
                    Navigator.openCommentMessage(itemView.context, params)
                    onRecycle()
                }
    }

    override fun onBind(oldItem: Message?, item: Message, index: Int) {
        tvContent.text = item.content
        layMedia.bindMessage(item)
        // Official messages, and topic-history related messages that carry a topic, get the topic
        // as their title; otherwise user messages show the author line.
        val showTopic = item.isOfficial || (item.relatedRef == Message.RELATED_TOPIC_HISTORY && item.hasTopic())
        val title = when {
            showTopic -> item.topic.content
            item is UserMessage -> "来自 ${item.user.screenName()}"
            else -> null
        }
        // With no title, the title view and its drawable are cleared.
        if (title.isNullOrEmpty()) {
            tvTitle.text = null
            tvTitle.setDrawableLeft(null)
            return
        }
        tvTitle.text = title
        if (showTopic) {
            tvTitle.setDrawableLeft(CircleDrawable.create(R.color.jike_text_light_gray, R.color.white_ar30),
                    itemView.context.dip(16),
                    itemView.context.dip(5))
        } else {
            // Cleared explicitly because holders are reused and may still carry a topic's circle
            // from an earlier bind.
            tvTitle.setDrawableLeft(null)
        }
    }
}
