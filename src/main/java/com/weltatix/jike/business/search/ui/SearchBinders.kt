/*
 * Registers the search screens' list bindings on FeedAdapter and shows the dialog that confirms
 * sharing to a chat. Each registration pairs a data class with a layout and a factory that
 * SearchMessageSectionViewHolder uses to build the row's view holder. Where one class needs two
 * kinds of card, two registrations share an IndexProvider that returns 0 or 1 for each item. In
 * the chat-picker binding, a row click goes through shareToChat to the confirm dialog. On OK, the
 * dialog puts the ChatTarget into the hosting activity's result, finishes that activity and sends
 * tracking events.
 */
package com.weltatix.jike.business.search.ui

import com.weltatix.jike.core.util.ViewUtils

import com.weltatix.jike.core.util.ContextUtils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.business.banner.ui.BannerViewHolder
import com.weltatix.jike.business.chat.message.ChatTarget
import com.weltatix.jike.business.chat.message.GroupChatPactChecker
import com.weltatix.jike.business.chat.ui.widget.GroupChatAvatarView
import com.weltatix.jike.business.chat.ui.widget.SimpleConversationViewHolder
import com.weltatix.jike.business.core.viewholder.topic.SimpleTopicViewHolder
import com.weltatix.jike.business.feed.ui.adapter.FeedAdapter
import com.weltatix.jike.business.feed.ui.card.message.viewholder.MessageViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.OriginalPostViewHolder
import com.weltatix.jike.business.feed.ui.card.post.viewholder.QuestionViewHolder
import com.weltatix.jike.business.search.ui.integrated.SearchMessageSectionViewHolder
import com.weltatix.jike.business.search.ui.integrated.UserSectionViewHolder
import com.weltatix.jike.business.search.ui.startpage.posttopic.SearchPostTopicNotChooseViewHolder
import com.weltatix.jike.business.search.ui.startpage.posttopic.SearchPostTopicViewHolder
import com.weltatix.jike.business.user.ui.UserViewHolder
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.contract.Trackable
import com.weltatix.jike.core.scaffold.multitype.IndexProvider
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.ListUser
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.type.TypeNeo
import com.weltatix.jike.data.server.meta.type.banner.Banner
import com.weltatix.jike.data.server.meta.type.message.OfficialMessage
import com.weltatix.jike.data.server.meta.type.message.OriginalPost
import com.weltatix.jike.data.server.meta.type.message.Question
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.StyleType
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.mapNonNull
import com.weltatix.jike.ui.image.AvatarLoader
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.jellow.R

/**
 * The chat-picker binders below reach the confirm dialog only through this function.
 */
fun shareToChat(context: Context, target: ChatTarget) {
    showShareConfirmDialog(context, target)
}

/**
 * Rows for users and conversations in the chat picker. Tapping a row opens the confirm dialog for
 * a ChatTarget built from that row's bound item.
 */
fun FeedAdapter.registerChatBinder() {
    register(User::class.java, SearchMessageSectionViewHolder(R.layout.list_item_user) { view, host ->
        object : UserViewHolder(view, host) {

            override fun bindViews() {
                super.bindViews()
                (ivAvatar.layoutParams as? ViewGroup.MarginLayoutParams)
                        ?.setMarginEnd(0)
                // The subscription reads data when each click happens, not when it is bound. The
                // ChatTarget therefore carries whatever item the recycled holder shows at tap
                // time.
                itemView.clicks()
                        .mapNonNull { data }
                        .subscribe {
                            shareToChat(itemView.context, ChatTarget(user = it))
                        }
            }

            // Rows in this picker only select a share target, so the follow control is turned off.
            override fun shouldShowFollow(): Boolean {
                return false
            }

        }
    })

    // Same click pattern as the user row, but the item goes into ChatTarget's conversation field
    // rather than its user field.
    register(Conversation::class.java, SearchMessageSectionViewHolder(R.layout.chat_list_item_simple_conversation) { view, host ->
        object : SimpleConversationViewHolder(view, host) {
            override fun bindViews() {
                super.bindViews()
                itemView.clicks()
                        .mapNonNull { data }
                        .subscribe {
                            shareToChat(itemView.context, ChatTarget(conversation = it))
                        }
            }
        }
    })
}

/**
 * The query is captured by the banner and user-section holders below and sent as "search_query" in
 * their tracking maps.
 */
fun FeedAdapter.registerIntegratedBinder(query: String) {
    register(Topic::class.java, SearchMessageSectionViewHolder(R.layout.list_item_simple_topic) { view, host ->
        object : SimpleTopicViewHolder(view, host) {
            override fun showsVerifiedBadge(): Boolean {
                return true
            }
        }
    })
    register(OfficialMessage::class.java, SearchMessageSectionViewHolder(R.layout.list_item_message) { view, host -> MessageViewHolder<OfficialMessage>(view, host) })

    register(Banner::class.java, SearchMessageSectionViewHolder(R.layout.list_item_banner) { view, host ->
        object : BannerViewHolder(view, host) {
            // When the holder is recycled while it still holds a banner, it reports that banner
            // under "banner" together with the query.
            override fun onRecycle() {
                if (hasData()) {
                    ServiceHub.statService.trackClickWithMap(data, "banner", mapOf("search_query" to query))
                }
            }
        }
    })

    register(ListUser::class.java, SearchMessageSectionViewHolder(R.layout.layout_search_user) { view, host ->
        object : UserSectionViewHolder(view, host) {
            // The section's own data is cast to Trackable and reported together with the query and
            // the clicked user's readStatusTrack pair.
            override fun onUserClicked(user: User) {
                if (hasData()) {
                    ServiceHub.getStatService().trackClickWithMap(getData() as Trackable, "view_user", mapOf("search_query" to query, user.readStatusTrack))
                }
            }
        }
    })

    register(Question::class.java, SearchMessageSectionViewHolder(R.layout.list_item_question) { view, host -> QuestionViewHolder(view, host, StyleType.COMMON_QA) })

    // Returns 1 only for a TypeNeo item whose viewType() is "MESSAGE_VIEW". Everything else gets
    // 0, including "POST_VIEW", unknown view types and items that are not TypeNeo. Any neo that is
    // not a ClientItem fails the cast with ClassCastException.
    val postMessageIndexer = IndexProvider<ClientItem> { _, neo ->
        val cic = neo as ClientItem
        when {
            cic is TypeNeo -> when (cic.viewType()) {
                "POST_VIEW" -> 0
                "MESSAGE_VIEW" -> 1
                else -> 0
            }
            else -> 0
        }
    }

    // Both OriginalPost registrations share postMessageIndexer and are listed in this order: the
    // post card, then the message card.
    registerWithIndex<ClientItem>(OriginalPost::class.java, SearchMessageSectionViewHolder(R.layout.list_item_original_post) { view, host -> OriginalPostViewHolder(view, host, StyleType.SEARCH_ORIGINAL_POST) }, postMessageIndexer)
    registerWithIndex<ClientItem>(OriginalPost::class.java, SearchMessageSectionViewHolder(R.layout.list_item_message) { view, host -> MessageViewHolder<OriginalPost>(view, host) }, postMessageIndexer)
}

/**
 * Registers only the question and original post cards, with the same layouts and styles as
 * integrated search, but with no index switching.
 */
fun FeedAdapter.registerUserPostsBinder() {
    register(Question::class.java, SearchMessageSectionViewHolder(R.layout.list_item_question) { view, host -> QuestionViewHolder(view, host, StyleType.COMMON_QA) })
    register(OriginalPost::class.java, SearchMessageSectionViewHolder(R.layout.list_item_original_post) { view, host -> OriginalPostViewHolder(view, host, StyleType.SEARCH_ORIGINAL_POST) })
}

/**
 * 注册 @话题 搜索结果
 */
fun FeedAdapter.registerPostTopicBinder() {
    // Topic.NONE is matched by equality and gets 1. Every real topic gets 0. The two registrations
    // below use the same layout with different holders.
    val topicNoneIndexer = IndexProvider<ClientItem> { _, neo ->
        val cic: ClientItem = neo as ClientItem
        when {
            cic == Topic.NONE -> 1
            else -> 0
        }
    }

    registerWithIndex<ClientItem>(Topic::class.java, SearchMessageSectionViewHolder(R.layout.list_item_search_post_topic, ::SearchPostTopicViewHolder), topicNoneIndexer)
    registerWithIndex<ClientItem>(Topic::class.java, SearchMessageSectionViewHolder(R.layout.list_item_search_post_topic, ::SearchPostTopicNotChooseViewHolder), topicNoneIndexer)
}

/**
 * Inflates the dialog, styles it and picks its avatar and name from the target. It then wires OK
 * and Cancel, shows the dialog and sends a "select_user" tracking event as soon as the dialog
 * appears.
 */
private fun showShareConfirmDialog(context: Context, target: ChatTarget) {
    val view = ViewUtils.inflate(context, R.layout.dialog_share_chat_double_check)

    val ivAvatar: ImageView = view.findViewById(R.id.iv_avatar)
    val groupAvatar: GroupChatAvatarView = view.findViewById(R.id.group_avatar)

    val tvContent: TextView = view.findViewById(R.id.tv_content)
    val tvCancel: TextView = view.findViewById(R.id.tv_cancel)
    val tvOk: TextView = view.findViewById(R.id.tv_ok)

    // The panel background, the Cancel outline and the OK fill all use an 8f corner radius.
    ViewDecorator.newCornerFill(R.color.jike_background_white).setRadius(8f).bind(view)

    ViewDecorator.newStroke(R.color.jike_divider_gray).setCornerRadius(8f)
            .applyTo(tvCancel)
    ViewDecorator.newCornerFill(R.color.jike_yellow).setRadius(8f)
            .applyTo(tvOk)

    // 群聊没有名称时退回到按用户展示
    val conversation = target.conversation?.takeIf { it.type == "GROUP_CHAT" }
    val name = conversation?.let {
        ivAvatar.visibility = View.GONE
        groupAvatar.visibility = View.VISIBLE
        groupAvatar.setConversation(it)
        it.name
    } ?: run {
        ivAvatar.visibility = View.VISIBLE
        groupAvatar.visibility = View.GONE
        // Reached for users, for non-group conversations and for unnamed group chats. The
        // conversation's own user wins over target.user, and the !! requires target.user whenever
        // the conversation gives none.
        val user = target.conversation?.user ?: target.user!!
        AvatarLoader.loadAvatar(user, ivAvatar)
        user.screenName()
    }

    tvContent.text = name

    // Returns the target as a Parcelable under "data" with RESULT_OK, then finishes the activity
    // that ContextUtils resolves from the context.
    val shareResult: () -> Unit = {
        val intent = Intent().putExtra("data", target as Parcelable)
        ContextUtils.getActivity(context).setResult(Activity.RESULT_OK, intent)
        ContextUtils.getActivity(context).finish()
    }

    // Every dialog for the context is dismissed first. A conversation target returns its result
    // only after confirmPact emits, while a user target returns at once.
    RxView.clicks(tvOk).subscribe {
        DialogManager.dismissAll(context)
        if (target.conversation != null) {
            GroupChatPactChecker.confirmPact(context).subscribe {
                shareResult()
            }
        } else {
            shareResult()
        }
        // This tracking call runs right after the branch above, so for conversations it is sent
        // before confirmPact has emitted.
        ServiceHub.statService.trackClickArgs(PageTrack.of("pop_up_window", ServiceHub.statService.getContextName(context))
                .addParams(mapOf("title" to "发送给", "content" to tvOk.text.toString())))
    }
    RxView.clicks(tvCancel).subscribe {
        DialogManager.dismissAll(context)
    }

    val d = DialogManager.createBuilderForContext(context).create()
    DialogUtil.showViewDialog(d, view, context.dimensionPixelSize(R.dimen.jike_dialog_horizontal_margin))

    // A user takes priority over a conversation. Example: a target with only a conversation of
    // type "GROUP_CHAT" gives content_type "GROUP_CHAT", and a target with neither gives null,
    // which orEmpty turns into "".
    val type = when {
        target.user != null -> "user"
        target.conversation != null -> target.conversation.type
        else -> null
    }
    val args = arrayListOf<Pair<String, Any?>>()
    args.add("content_id" to target.getTargetId())
    args.add("content_type" to (type.orEmpty()))
    args.add("type" to "send_to_chat")
    val params = hashMapOf(*args.toTypedArray())
    // "title" is added only for user targets, from user.ref.
    target.user?.let { params["title"] = it.ref }
    ServiceHub.statService.trackClickArgs(PageTrack.of("select_user", ServiceHub.statService.getContextName(context)).addParams(params as Map<String, Any>))

}
