/*
 * Binds a message card: the content presenter fills the body, the action bar gets a
 * MessageAbility, and the link-info and top-comment sections are bound only when the message has a
 * complete raw link or an attached comment. bindViews creates contentPresenter and wires the
 * top-comment listeners once per holder, so it must run before onBind or notifyExposure use the
 * presenter. Changes to the top comment refresh this holder and are posted on the event bus, and
 * tapping it opens the comment page. Marking read sends the attached comment along with its
 * message.
 */
package com.weltatix.jike.business.feed.ui.card.message.viewholder

import io.belvinor.jellow.R

import android.view.View
import butterknife.BindView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.comment.model.CommentWithSender
import com.weltatix.jike.business.comment.ui.CommentLaunchParams
import com.weltatix.jike.business.comment.ui.CommentState
import com.weltatix.jike.business.comment.ui.widget.TopCommentLayout
import com.weltatix.jike.business.feed.ui.card.CardActionFactory
import com.weltatix.jike.business.feed.ui.card.action.MessageAbility
import com.weltatix.jike.business.feed.ui.card.message.presenter.MessageContentPresenter
import com.weltatix.jike.business.feed.ui.widget.LinkInfoLayout
import com.weltatix.jike.business.markread.MarkReadHandler
import com.weltatix.jike.business.markread.ReadHost
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.data.client.ability.ItemState
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.android.sdk.core.view.takeIfVisible

/**
 * 卡片 VH 基类
 */
open class MessageViewHolder<T : Message>(itemView: View, host: ItemList<*>) : AbsMessageViewHolder<T>(itemView, host) {

    @BindView(R.id.lay_link_info)
    lateinit var layLinkInfo: LinkInfoLayout
    @BindView(R.id.lay_top_comment)
    lateinit var layTopComment: TopCommentLayout

    /**
     * Created in bindViews rather than at construction; onBind and notifyExposure dereference it,
     * so calling them first throws an uninitialized-property exception.
     */
    private lateinit var contentPresenter: MessageContentPresenter<T>

    /**
     * Delegates to wrapItem, so a subclass that overrides wrapItem also changes the action data.
     */
    override fun createActionData(message: T): ItemState = wrapItem(message)
    /**
     * Subclasses return true to keep the top comment unbound even when the message has an attached
     * comment.
     */
    open fun isTopCommentHidden() = false

    override fun bindViews() {
        super.bindViews()
        contentPresenter = MessageContentPresenter(this, isCompact)

        // After a top-comment change the holder is refreshed, then the first attached comment is
        // posted together with adapterRaw; with no data or no attached comment nothing is posted.
        layTopComment.setOnCommentChangeListener {
            this.notifyChange()
            // 向外部抛事件
            data?.takeIf { it.hasAttachedComment() }?.let {
                // Index 0 is reachable only because the takeIf above has confirmed an attached
                // comment.
                val comment = it.attachedComments[0]
                val sender = adapterRaw
                EventBusHelper.post(CommentWithSender(comment, sender))
            }
        }

        // Subscribed once per holder; the handler reads data at click time, so it follows whatever
        // message is currently bound, and a click with null data is ignored.
        RxView.clicks(layTopComment)
                .subscribe {
                    val message = data ?: return@subscribe
                    Navigator.openCommentMessage(layTopComment.context, CommentLaunchParams(message, CommentState(true, true)))
                    ServiceHub.statService.trackClickWithMap(message, "view_comment", mapOf("with_top_comment" to true))
                }
    }

    override fun onBind(message: @UnsafeVariance T?, item: @UnsafeVariance T, position: Int) {
        super.onBind(message, item, position)
        contentPresenter.bind(item)

        // The action bar gets a fresh MessageAbility on every bind, built directly from the item.
        layAction.setData(MessageAbility(item))

        layLinkInfo.takeIfVisible { item.hasCompleteRawLink() }?.bindMessage(item)
        // hasAttachedComment is checked in the guard before attachedComments[0] is read, so a
        // message without comments never reaches the index.
        layTopComment.takeIfVisible { item.hasAttachedComment() && !isTopCommentHidden() }?.bindComment(item.attachedComments[0])
    }

    override fun notifyExposure(position: Int, payload: Any?) {
        super.notifyExposure(position, payload)
        // Exposure events are forwarded to the presenter's video handling after the base class has
        // processed them.
        contentPresenter.onVideoEvent(position, payload)
    }

    override fun markRead(host: ReadHost, data: @UnsafeVariance T) {
        if (data.hasAttachedComment()) {
            // With an attached comment, the message and its first comment are marked in one call
            // and the base markRead is skipped; otherwise the base handles the message alone.
            MarkReadHandler.lazyInstance.markRead(host, listOf(data, data.attachedComments[0]))
            return
        }
        super.markRead(host, data)
    }

    override fun createActionConfig() = CardActionFactory.createActionLayout(this)

    /**
     * Override point for the object used as action data.
     */
    open fun wrapItem(item: @UnsafeVariance T) = MessageAbility(item)

}
