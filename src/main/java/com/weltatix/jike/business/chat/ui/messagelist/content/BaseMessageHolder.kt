package com.weltatix.jike.business.chat.ui.messagelist.content

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.chat.message.ChatDebugHelper
import com.weltatix.jike.business.chat.message.ChatMessageBox
import com.weltatix.jike.business.chat.message.ChatMessageHolder
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ClipboardUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.message.ChatMessage
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil

/**
 * Base for chat message content views. The layout is inflated once at construction, so each holder
 * owns exactly one itemView for its lifetime.
 */
abstract class BaseMessageHolder<in T : ChatMessage>(parent: ViewGroup, isMine: Boolean, layoutRes: Int) {
    val itemView: View

    protected val context: Context
        get() = itemView.context

    /**
     * Picks the layout by side: myLayoutRes for messages sent by the current user, yourLayoutRes
     * otherwise.
     */
    constructor(parent: ViewGroup, isMine: Boolean, myLayoutRes: Int, yourLayoutRes: Int) : this(parent, isMine, if (isMine) myLayoutRes else yourLayoutRes)

    init {
        // A zero layout id means the caller passed no layout, so construction fails early rather
        // than inflating nothing.
        if (layoutRes == 0) {
            throw IllegalArgumentException("Create content holder with invalid layout res.")
        }
        itemView = ViewUtils.inflate(layoutRes, parent)
    }

    open fun bindMessage(message: T) {
        val longPressView = getLongPressView()
        val actions = getActions(message)
        if (ChatDebugHelper.isDebugChatInfoEnabled()) {
            // getActions must return a fresh mutable list on every call, because the debug entry
            // is appended to it here.
            actions.add(MessageAction.DEBUG_COPY)
        }
        // With no actions, any earlier long-press listener is cleared so a rebound view shows no
        // empty dialog.
        if (actions.isEmpty()) {
            longPressView.setOnLongClickListener(null)
            return
        }

        val actionLabels = actions.map { it.label }
        RxView.longClicks(longPressView)
                .subscribe {
                    DialogUtil.showItemsDialog(itemView.context, actionLabels, "") { _, which ->
                                performAction(message, actions[which])
                            }
                }
    }

    protected open fun getLongPressView(): View = itemView

    protected open fun getActions(message: T): MutableList<MessageAction> = ArrayList()

    protected open fun performAction(message: T, action: MessageAction) {
        when (action) {
            MessageAction.REPOST -> EventBusHelper.post(ChatMessageBox(message))
            MessageAction.REPORT -> EventBusHelper.post(ChatMessageHolder(message))
            MessageAction.DEBUG_COPY -> {
                ClipboardUtil.copyText(message.id)
                Toaster.showText("Copy success")
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * 将该holder的view添加到某个view中
     */
    fun attachTo(parent: ViewGroup): BaseMessageHolder<T> {
        parent.addView(itemView)
        return this
    }

    /**
     * 消息发送中／错误时的UI
     */
    open fun handleStatus(message: T): Boolean {
        return false
    }
}
