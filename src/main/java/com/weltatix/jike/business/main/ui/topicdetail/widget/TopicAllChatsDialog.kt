/*
 * Shows a rounded dialog that lists a topic's group chats page by page, and each row opens its
 * chat. The constructor builds the view tree once. An inline LoadMoreListView subclass fetches
 * pages from ConversationApi for the topic and tags each returned conversation with tracking data
 * before the list shows it, and TopicChatAdapter creates ChatViewHolder rows. show() must be
 * called to display the container, start the first load, record a page view and subscribe to the
 * event bus, and dismissing the dialog unsubscribes. A TopicHolder event for the same topic closes
 * the context's dialogs, and a row tap goes to ChatNavigator through ChatClickConsumer.
 */
package com.weltatix.jike.business.main.ui.topicdetail.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.chat.message.ChatNavigator
import com.weltatix.jike.business.chat.message.ChatUiConfig
import com.weltatix.jike.business.chat.message.TopicHolder
import com.weltatix.jike.business.chat.ui.widget.GroupChatAvatarView
import com.weltatix.jike.business.core.viewholder.ExposureViewHolder
import com.weltatix.jike.business.main.ui.topicdetail.RoundedCornerTransformation
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.scaffold.adapter.ItemList
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.response.chat.ConversationListResponse
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.ui.adapter.BaseListAdapter
import com.weltatix.jike.view.widget.AvatarStackLayout
import com.weltatix.jike.view.widget.LoadMoreListView
import com.weltatix.jike.view.widget.SpaceItemDecoration
import com.weltatix.jike.widget.transform.RoundedCornerTransform
import com.weltatix.jike.widget.view.DimImageView
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import com.weltatix.jike.global.bus.EventBusHelper

/**
 * The inflated layout and the list live as long as the instance, so one instance backs one dialog;
 * sourceTag is passed unchanged to every page request.
 */
internal class TopicAllChatsDialog(private val context: Context, private val topic: Topic, private val sourceTag: String?) {

    private val container: ViewGroup = LayoutInflater.from(context).inflate(R.layout.dialog_topic_all_chats, null) as ViewGroup
    private val chatList = object : LoadMoreListView<Conversation, ConversationListResponse>(context) {
        override fun requestPage(loadParam: Any?): Observable<ConversationListResponse> {
            // doOnNext runs handleResponse on each page before the list receives it, so the
            // tracking data is already on the conversations when they are bound.
            return ConversationApi.listGroupChatsByTopic(topic.id, sourceTag, loadParam).doOnNext { r -> handleResponse(r) }
        }

        private fun handleResponse(response: ConversationListResponse) {
            for (chat in response.data) {
                // Attaches this topic's id and the chat's own id to each conversation as event
                // properties.
                chat.putEventProperty("ref_topic", topic.id)
                chat.putEventProperty("extra_id", chat.id)
                val statService = ServiceHub.getStatService()
                // The page name comes from the stat service's view tag for the list's root view
                // and the context name for the list's own context, and it is looked up again for
                // every conversation.
                chat.setPageName(statService.getViewTag(rootView), statService.getContextName(this.context))
            }
        }
    }

    init {
        chatList.adapter = TopicChatAdapter(ChatViewHolder::class.java)
        chatList.addItemDecoration(SpaceItemDecoration(0, 0, 0, context.dip(10)))
        // The layout is inflated without a parent, so the list has to be added into its layRv
        // frame by hand; the corner fill then rounds the whole container with radius 10.
        container.findViewById<FrameLayout>(AppResources.id.layRv).addView(chatList)

        ViewDecorator.newCornerFillRes(R.color.jike_background_white).setRadius(10f).bind(container)
    }

    fun show() {
        val dialog = DialogManager.createBuilderForContext(context).create()
        // Unregistering on dismiss pairs with the register call in show(), so a closed dialog
        // stops reacting to TopicHolder events.
        dialog.setOnDismissListener { EventBusHelper.unregister(this) }
        DialogUtil.showViewDialog(dialog, container, context.dip(15))
        // The first page is requested only when the dialog is shown, not when it is constructed.
        chatList.refresh()
        EventBusHelper.register(this)
        ServiceHub.getStatService().apply {
            trackViewArgs(PageTrack.FACTORY.of("topic_group_chat", getContextName(context))
                    .addParam("ref_topic" to topic.id))
        }
    }

    @Subscribe
    fun onEvent(event: TopicHolder) {
        // Topics are matched by equality, so events for other topics are ignored; dismissAll is
        // called for the whole context rather than for this dialog alone.
        if (event.topic == topic) {
            DialogManager.dismissAll(context)
        }
    }

    class ChatViewHolder : ExposureViewHolder<Conversation> {
        constructor(itemView: View, host: ItemList<*>) : super(itemView, host)
        constructor(parent: ViewGroup, host: ItemList<*>) : this(ViewUtils.inflate(R.layout.list_item_topic_group_chat, parent), host)

        override fun bindViews() {
            super.bindViews()
            ViewDecorator.newCornerFillRes(R.color.jike_yellow)
                    .setRadius(8f)
                    .setCornerFlags(5)
                    .bind(itemView.findViewById<TextView>(AppResources.id.vJoined))
        }

        override fun onBind(oldChat: Conversation?, chat: Conversation, i: Int) {
            // A conversation without a picture loads an empty string instead of null, and both
            // rounding transforms are applied.
            RgGlideRequests.with(itemView.context)
                    .load(chat.picture?.preferThumbnailUrl() ?: "")
                    .placeholderResId(R.drawable.round_rect_radius_10_img_placeholder)
                    .transform(
                            RoundedCornerTransform(itemView.context, itemView.context.dip(10).toFloat()),
                            RoundedCornerTransformation(20))
                    .into(itemView.findViewById<DimImageView>(AppResources.id.ivBg))
            itemView.findViewById<GroupChatAvatarView>(AppResources.id.ivAvatar).setConversation(chat)
            // The joined badge is hidden when membership is null or KICKED, and any other
            // membership value shows it.
            itemView.findViewById<TextView>(AppResources.id.vJoined).visibility = if (chat.membership == null || chat.membership == "KICKED") View.GONE else View.VISIBLE
            itemView.findViewById<TextView>(AppResources.id.tvTitle).text = chat.name
            itemView.findViewById<TextView>(AppResources.id.tvSubtitle).text = "${chat.membersCount}人正在聊天"
            // Only the first three members are stacked, and a shorter list shows all of its
            // members.
            itemView.findViewById<AvatarStackLayout>(AppResources.id.layAvatars).showUsers(chat.members.take(3), ChatUiConfig.createDialogConfig())
            itemView.clicks()
                    .subscribe(ChatClickConsumer(itemView, chat))
        }
    }

    /**
     * Opens the chat first and then records the click under the same topic_group_chat name that
     * show() uses for the page view.
     */
    class ChatClickConsumer(private val view: View, private val conversation: Conversation) : Consumer<Unit> {
        override fun accept(aVoid: Unit) {
            ChatNavigator.openChat(view.context, conversation)
            ServiceHub.getStatService().trackClick(conversation, "topic_group_chat")
        }
    }

    class TopicChatAdapter(viewHolderClass: Class<*>?) : BaseListAdapter<ChatViewHolder, Conversation>(viewHolderClass) {
        override fun createItemHolder(parent: ViewGroup): ChatViewHolder {
            return ChatViewHolder(parent, this)
        }

        override fun getPageSize(): Int {
            return 0
        }
    }
}
