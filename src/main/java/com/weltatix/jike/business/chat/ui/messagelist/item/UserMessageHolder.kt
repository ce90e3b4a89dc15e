/*
 * Renders a user message row with two mirrored sides. Each side has an avatar, a name, a status
 * indicator and its own content holder, built once at construction. On bind the timestamp is
 * updated, the side that matches isMine() is shown and bound, and the other side is hidden.
 * activeHolder reads which side is visible, so it reflects the last bind.
 */
package com.weltatix.jike.business.chat.ui.messagelist.item

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jakewharton.rxbinding2.internal.AnyToUnit
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.AppResources.ViewIds
import com.weltatix.jike.business.chat.message.MutableChatMessageHolder
import com.weltatix.jike.business.chat.message.UserHolder
import com.weltatix.jike.business.chat.message.formatTimestamp
import com.weltatix.jike.business.chat.message.isMine
import com.weltatix.jike.business.chat.ui.messagelist.AvatarOptionFactory
import com.weltatix.jike.business.chat.ui.messagelist.content.BaseMessageHolder as MessageContentHolder
import com.weltatix.jike.business.chat.ui.widget.MessageStatusIndicator
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.data.server.meta.chat.message.UserChatMessage
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.widget.view.badge.BadgeImageView
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R

class UserMessageHolder<Type : UserChatMessage, Holder : MessageContentHolder<Type>>(
        parent: ViewGroup, contentCreator: (ViewGroup, isLeft: Boolean) -> Holder)
    : com.weltatix.jike.business.chat.ui.messagelist.item.BaseMessageHolder<Type>(parent, R.layout.chat_list_item_message_user_container) {

    /**
     * Both sides create their content holders eagerly, so every row holds two content views;
     * contentCreator gets isLeft true for the left side and false for the right.
     */
    private val leftSide: SideHolder<Type, Holder> = SideHolder<Type, Holder>(itemView.findViewById(ViewIds.layLeft)) { contentCreator(it, true) }
    private val rightSide: SideHolder<Type, Holder> = SideHolder<Type, Holder>(itemView.findViewById(ViewIds.layRight)) { contentCreator(it, false) }

    val activeHolder: Holder
        get() = selectVisibleSide().contentHolder

    /**
     * Falls back to the right side whenever the left is not VISIBLE, including when both sides are
     * hidden.
     */
    private fun selectVisibleSide(): SideHolder<Type, Holder> = if (leftSide.isVisible()) leftSide else rightSide

    override fun bind(message: Type, adapterPosition: Int) {
        super.bind(message, adapterPosition)
        itemView.findViewById<TextView>(ViewIds.tvTimestamp)
                .takeIfVisible { message.shouldShowTimestamp }
                ?.text = message.formatTimestamp()

        // Both sides are set on every bind because rows are recycled; for example, a holder that
        // showed another user's message on the left must hide that side when it is reused for an
        // own message.
        if (message.isMine()) {
            leftSide.setVisible(false)
            rightSide.setVisible(true)
            rightSide.bind(message)
        } else {
            leftSide.setVisible(true)
            leftSide.bind(message)
            rightSide.setVisible(false)
        }
    }

    // one side of the row: left for messages of others, right for own messages
    private class SideHolder<Type : UserChatMessage, Holder : MessageContentHolder<Type>>
    (val rootView: View, contentCreator: (ViewGroup) -> Holder) {
        private val context: Context = rootView.context
        private val container: ViewGroup = rootView.findViewById(R.id.lay_container)
        private val avatarView: BadgeImageView = rootView.findViewById(R.id.iv_avatar)
        private val usernameView: TextView = rootView.findViewById(R.id.tv_username)
        private val statusIndicator: MessageStatusIndicator = rootView.findViewById(R.id.status_indicator)

        val contentHolder: Holder = contentCreator(container).apply {
            container.addView(itemView)
        }

        fun isVisible(): Boolean = rootView.visibility == View.VISIBLE
        fun setVisible(visible: Boolean) {
            rootView.visibility = if (visible) View.VISIBLE else View.GONE
        }

        fun bind(message: Type) {
            val user = message.user
            // Group chat is recognised only by this exact string; any other conversation type gets
            // no username and no avatar long-click.
            val isGroup = message.conversationType == "GROUP_CHAT"

            AvatarLoader.loadAvatar(user, avatarView, AvatarOptionFactory.createAvatarOption(isGroup))
            usernameView.visibility = if (isGroup && !message.isMine()) View.VISIBLE else View.GONE
            usernameView.text = message.user.screenName()

            // When handleStatus returns true the shared indicator is hidden; otherwise it shows
            // message.status and offers the retry below.
            if (contentHolder.handleStatus(message)) {
                statusIndicator.visibility = View.GONE
            } else {
                statusIndicator.visibility = View.VISIBLE
                statusIndicator.setStatus(message.status)
            }

            contentHolder.bindMessage(message)

            // Each bind subscribes again with the current message captured; tracking is sent only
            // for other users' avatars, but every click opens the profile.
            RxView.clicks(avatarView).subscribe {
                if (!message.isMine()) {
                    ServiceHub.tracker().trackClickWithMap(message as Trackable, "view_user",
                            mapOf("page_name" to ServiceHub.tracker().getViewName(rootView), message.user.readStatusTrack))
                }
                Navigator.openProfile(context, message.user)
            }

            // The long-click, which posts the user wrapped in UserHolder, is set up only for other
            // users' avatars in group chats.
            if (isGroup && !message.isMine())
                RxView.longClicks(avatarView)
                        .map(AnyToUnit)
                        .subscribe { EventBusHelper.post(UserHolder(message.user)) }

            // Retry first asks for confirmation, then posts the captured message wrapped in
            // MutableChatMessageHolder on the event bus.
            statusIndicator.onRetry = {
                DialogUtil.showConfirmByResId(context, R.string.chat_confirm_resend_message, R.string.chat_resend) {
                    EventBusHelper.post(MutableChatMessageHolder(message))
                }
            }
        }
    }
}
