/*
 * Builds and binds the detail-page view holder for a message, choosing the layout and holder class
 * from the message type. Each branch inflates a layout and creates an anonymous holder whose
 * notifyChange calls the subclass's onDetailClick. The repost, original-post and answer holders
 * also return sourceSubtitle as the author suffix. Each of them assigns the factory's scope as the
 * parentType of its StyleType before passing it in. The result is cast to ExposureViewHolder<Any>,
 * and bindViews is called on it before it is returned.
 */
package com.weltatix.jike.business.comment.ui

import android.view.ViewGroup
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.feed.ui.card.message.viewholder.MessageViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.AnswerViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.OriginalPostViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.RepostViewHolder
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.global.StyleType
import io.belvinor.jellow.R

/**
 * scope may be null and is then assigned as the parentType unchanged.
 */
abstract class MessageViewHolderFactory(private val scope: StyleType?, val sourceSubtitle: String) {

    fun createViewHolder(parent: ViewGroup, host: ItemList<*>, message: Message): ExposureViewHolder<Any> {
        // The four type strings match CommentLaunchParams.supportedTypes; any other type throws
        // IllegalArgumentException naming the type and view type.
        val viewHolder = when (message.type) {
            "REPOST" -> {
                val view = ViewUtils.inflate(parent.context, R.layout.list_item_repost, parent)
                object : RepostViewHolder(view, host, StyleType.DETAIL_REPOST.also { it.parentType = scope }) {
                    override fun getAuthorSuffix(): String {
                        return sourceSubtitle
                    }

                    override fun notifyChange() {
                        onDetailClick()
                    }
                }
            }
            "ORIGINAL_POST" -> {
                // An ORIGINAL_POST whose viewType() is "MESSAGE_VIEW" gets the compact message
                // layout with no author suffix and no StyleType; other original posts get the full
                // post layout.
                if ("MESSAGE_VIEW" == message.viewType()) {
                    val view = ViewUtils.inflate(parent.context, R.layout.list_item_message, parent)
                    object : MessageViewHolder<OriginalPost>(view, host) {
                        override fun notifyChange() {
                            onDetailClick()
                        }

                        override val isCompact: Boolean
                            get() = true
                    }
                } else {
                    val view = ViewUtils.inflate(parent.context, R.layout.list_item_original_post, parent)
                    object : OriginalPostViewHolder(view, host, StyleType.DETAIL_ORIGINAL_POST.also { it.parentType = scope }) {
                        override fun getAuthorSuffix(): String {
                            return sourceSubtitle
                        }

                        override fun notifyChange() {
                            onDetailClick()
                        }
                    }
                }
            }
            "ANSWER" -> {
                val view = ViewUtils.inflate(parent.context, R.layout.list_item_answer, parent)
                object : AnswerViewHolder(view, host, StyleType.DETAIL_QA.also { it.parentType = scope }) {
                    override fun getAuthorSuffix(): String {
                        return sourceSubtitle
                    }

                    override fun notifyChange() {
                        onDetailClick()
                    }
                }
            }
            "OFFICIAL_MESSAGE" -> {
                // Official messages always use the compact message layout, like message-view
                // original posts.
                val view = ViewUtils.inflate(parent.context, R.layout.list_item_message, parent)
                object : MessageViewHolder<OfficialMessage>(view, host) {
                    override val isCompact: Boolean
                        get() = true

                    override fun notifyChange() {
                        onDetailClick()
                    }
                }
            }
            else -> throw IllegalArgumentException("Cant handle message, type =" + message.type + " viewType=" + message.viewType)
        } as ExposureViewHolder<Any>
        // Runs once on every holder built here, whichever branch produced it.
        viewHolder.bindViews()
        return viewHolder
    }

    /**
     * Called from each holder's notifyChange; subclasses decide what opening the detail does.
     */
    protected abstract fun onDetailClick()
}
