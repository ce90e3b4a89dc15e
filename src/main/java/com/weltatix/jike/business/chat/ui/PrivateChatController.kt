/*
 * Runs one private chat screen inside a ChatHost. The constructor settles the Conversation in one
 * of three ways: it takes the one given, finds one in the conversation cache by username, or
 * builds one from a profile fetch zipped with a status fetch. Each result goes through
 * setConversation. setListController must run before the other methods can work, because it fills
 * the toolbar menu and inflates the floating bars and the input footer. It then picks the visible
 * input widgets from the status map and registers for event bus events, which keep the
 * conversation, block menu and bars up to date. onDestroy cancels the disposer's subscriptions and
 * removes a conversation with no real messages.
 */
package com.weltatix.jike.business.chat.ui

import android.content.Context
import android.content.Intent
import android.view.MenuItem
import android.view.View
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.chat.message.ChatManager
import com.weltatix.jike.business.chat.message.ChatStatusController
import com.weltatix.jike.business.chat.message.ChatTextHolder
import com.weltatix.jike.business.chat.message.ConversationCarrier
import com.weltatix.jike.business.chat.message.ConversationTarget
import com.weltatix.jike.business.chat.message.LoginGuard
import com.weltatix.jike.business.chat.message.MessageFactory
import com.weltatix.jike.business.chat.view.ChatController
import com.weltatix.jike.business.chat.view.ChatHost
import com.weltatix.jike.business.chat.view.ChatInputListener
import com.weltatix.jike.business.chat.view.ChatLayout
import com.weltatix.jike.business.chat.ui.widget.ChatFloatingBar
import com.weltatix.jike.business.chat.ui.widget.ChatInputLayout
import com.weltatix.jike.business.chat.ui.widget.ChatPanelLayout
import com.weltatix.jike.business.chat.ui.widget.HeyLayout
import com.weltatix.jike.business.setting.ui.block.option.BlockOption
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.chat.ConversationInfo
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.UserManager
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.SignalTrigger
import com.weltatix.jike.model.api.AccountApi
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.model.api.RelationApi
import io.belvinor.jellow.R
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import org.greenrobot.eventbus.Subscribe

class PrivateChatController(
        private val containerController: ChatHost,
        private val layoutProvider: ChatLayout,
        conversation: Conversation?, user: User?, username: String?) : ChatController {

    /**
     * Decides which input widgets show; updateInputStatus never computes UNKNOWN, so starting from
     * it makes the first call always apply a layout.
     */
    private enum class ChatStatus {
        //暂未确定
        UNKNOWN,
        //只可发戳一戳
        POKE,
        //可发文字消息，不可发图片
        ADVANCED_POKE,
        //可发送消息
        CHAT
    }

    /**
     * Replaced by setConversation, and by a matching ConversationCarrier event, which does not
     * notify the host.
     */
    private lateinit var conversation: Conversation
    private lateinit var listController: ChatInputListener

    /**
     * Set only by setListController; views, listController and inputDelegate exist only after
     * that, so onActivityResult and onDestroy check it first.
     */
    private var attached = false
    /**
     * False only for a conversation just built from the server, which already carries a fresh
     * status map, so setListController does not ask for it again.
     */
    private var isLocalConversation = true
    //销毁时取消通过它组合的订阅
    private val disposer = SignalTrigger()

    /**
     * The last layout applied, so repeated status events with the same result do nothing.
     */
    private var chatStatus = ChatStatus.UNKNOWN

    //fab
    private lateinit var userInfoBar: ChatFloatingBar
    /**
     * Shares the header with userInfoBar; each path that shows one of the two bars hides the
     * other.
     */
    private lateinit var followReminderBar: ChatFloatingBar
    //引导输入面板
    private lateinit var heyLayout: HeyLayout
    private lateinit var inputLayout: ChatInputLayout
    private lateinit var panelLayout: ChatPanelLayout

    /**
     * The third overflow item; refreshBlockMenu sets its title from the user's blocking flag.
     */
    private lateinit var blockMenu: MenuItem

    private val username: String

    private val context: Context
        get() = containerController.context

    // 若有conversation参数，直接使用conversation
    // 若没有conversation参数，先检查 localStorage 里有没有这个 conversation，如果有直接使用，否则新建一个 conversation
    init {
        // A given conversation wins over both user and username.
        if (conversation != null) {
            this.username = conversation.user.username
            setConversation(conversation)
        } else {
            // A User's username wins over the plain username argument; if both are null,
            // requireNotNull throws IllegalArgumentException.
            val username = user?.username ?: username
            requireNotNull(username) { "No valid username to chat." }
            this.username = username!!
            // A cached conversation for this username is reused without any network call.
            val exists = ChatManager.conversationCache.findByUsername(username!!)
            if (exists != null) {
                setConversation(exists)
            } else {
                // build conversation
                val storeUser: Observable<User> = if (user == null) {
                    // The profile is fetched only when no User object was passed in.
                    AccountApi.getProfile(username!!).map { it.user }
                } else {
                    Observable.just(user)
                }

                val storeConversation: Observable<ConversationInfo> = ConversationApi
                        .getConversationStatus(ConversationTarget.forUsername(this.username))
                // Marked before subscribing, because setListController reads this flag to decide
                // whether to fetch the status again.
                isLocalConversation = false
                // zip emits only after both sources emit, pairing the user with the status info;
                // the result is cached and then set, and onDestroy cancels the request through the
                // disposer.
                Observable.zip(storeUser, storeConversation,
                        BiFunction<User, ConversationInfo, Conversation> { aUser, aConversation -> MessageFactory.createPrivateConversation(aUser, aConversation) })
                        .compose(disposer.asTransformer<Conversation>())
                        .subscribe { retrieved ->
                            ChatManager.conversationCache.putConversation(retrieved)
                            setConversation(retrieved)
                        }
            }
        }
    }

    /**
     * Every conversation set here is also reported to the host, for example so the host can react
     * to the new conversation.
     */
    private fun setConversation(conversation: Conversation) {
        this.conversation = conversation
        containerController.onConversationChanged(conversation)
    }

    /**
     * A fixed key, the same for every conversation.
     */
    override val title: String
        get() = "CONVERSATION_DETAIL"

    /**
     * The order matters: updateInputStatus changes the footer widgets and calls listController, so
     * the views must be inflated first, and initActionLayout itself needs both listController and
     * conversation.
     */
    override fun setListController(listController: ChatInputListener) {
        this.attached = true

        this.listController = listController

        initToolbar()
        initFloatingBars()
        // action layout
        initActionLayout()

        updateInputStatus()

        // Closes the sticker panel once the list reports it is ready.
        listController.runWhenReady { heyLayout.hideStickerPanel() }

        // 如果是本地 conversation，再请求在线状态
        if (isLocalConversation) {
            // For a cached or given conversation, the status map is refreshed and written back to
            // the cache.
            ConversationApi
                    .getConversationStatus(ConversationTarget.fromConversation(conversation))
                    .subscribe { info ->
                        conversation.statusMap = info.statusMap
                        ChatManager.conversationCache.putConversation(conversation)
                    }
        }
        // 从 profile 接口返回blocking状态
        AccountApi.getProfile(conversation.user.username)
                .doOnNext { it.user.ref = "CONVERSATION" }
                .doOnNext { response -> conversation.user = response.user }
                .doOnNext { refreshBlockMenu() }
                .doOnNext { messagePresenter.emitUserInfo(it) }
                .compose(disposer.asTransformer())
                .subscribe()

        // Registered last, after the views the handlers touch exist; onDestroy unregisters.
        EventBusHelper.register(this)
    }

    /**
     * Adds three overflow-only items: profile, report, and block toggle.
     */
    private fun initToolbar() {
        val toolbar = layoutProvider.chatToolbar
        toolbar.title = conversation.name
        val menu = toolbar.menu
        menu.add(R.string.view_personal_page)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
                .setOnMenuItemClickListener {
                    // Logs the click with the host's page name before opening the profile.
                    ServiceHub.statService.trackClickArgs(PageTrack
                            .of("view_user", containerController.hostPageName))
                    Navigator.openProfile(toolbar.context, conversation.user)
                    true
                }
        menu.add(R.string.report)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
                .setOnMenuItemClickListener {
                    reportUser(conversation.user)
                    true
                }
        menu.add(R.string.add_block)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_NEVER)
                .setOnMenuItemClickListener {
                    toggleBlock(conversation.user)
                    true
                }
        // Index 2 finds the block item only while these three are the menu's first items.
        blockMenu = menu.getItem(2)
    }

    private fun initFloatingBars() {
        val container = layoutProvider.floatingHeaderContainer
        val header = ViewUtils.inflate(R.layout.chat_layout_private_chat_header, container)
        userInfoBar = header.findViewById(AppResources.ViewIds.floatingUserInfo)
        followReminderBar = header.findViewById(AppResources.ViewIds.floatingFollowReminder)
        container.addView(header)
    }

    /**
     * Inflates the footer holding the sticker, text input and panel widgets; updateInputStatus
     * sets their visibility later.
     */
    private fun initActionLayout() {
        val container = layoutProvider.actionContainer
        val footer = ViewUtils.inflate(R.layout.chat_layout_private_chat_action, container)
        heyLayout = footer.findViewById(AppResources.ViewIds.layHey)
        inputLayout = footer.findViewById(AppResources.ViewIds.layInput)
        panelLayout = footer.findViewById(AppResources.ViewIds.layPanel)
        container.addView(footer)

        heyLayout.onSendSticker = { sticker -> listController.sendSticker(sticker) }
        // Switching panels counts as clearing input for the list.
        heyLayout.onSwitchPanel = { listController.onInputCleared() }

        // The presenter takes over text, panel and activity-result handling, with a login check
        // passed in as a lambda.
        inputDelegate = ChatInputPresenter(containerController, listController, conversation, inputLayout, panelLayout) { LoginGuard.requireLogin() }
    }

    private lateinit var inputDelegate: ChatInputPresenter

    /**
     * inputDelegate is lateinit, so results that arrive before attach are dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (attached) {
            inputDelegate.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Every call, when attached, runs hideStickerPanel for its side effect; inputDelegate.isReady
     * is read only when that call returns false.
     */
    override val isReady: Boolean
        get() = attached && (heyLayout.hideStickerPanel() || inputDelegate.isReady)

    /**
     * Unregistering and cancelling subscriptions happen even when never attached; the rest needs
     * the views.
     */
    override fun onDestroy() {
        EventBusHelper.unregister(this)
        disposer.emitSignal()
        if (attached) {
            // 如果没有一条消息记录，这里就删除该会话
            if (!ChatManager.messageCache.getMessages(conversation)
                            .any { it.id != "system" }) {
                // A conversation whose messages all have id "system", or that has none at all,
                // counts as empty and is removed.
                Logger.debug("Remove no message conversation.")
                ChatManager.removeConversation(conversation)
            }

            messagePresenter.dispose()
            inputDelegate.onDestroy()
        }
    }

    /**
     * When a profile is delivered, this hides the follow reminder and shows the user info bar,
     * with tracking data holding the username and conversation id.
     */
    private val messagePresenter = ChatStatusController { profile ->
        followReminderBar.hide()
        userInfoBar.showUserProfile(profile, mapOf("content_id" to this.conversation.user.username, "conversation_id" to this.conversation.id))
    }

    /**
     * Opens the report dialog with the chat report categories and the page name and tracking info.
     */
    private fun reportUser(user: User) {
        DialogUtil.reportUser(context, user.username, R.array.chat_report_category_array,
                hashMapOf("pageName" to containerController.hostPageName, "readTrackInfo" to user.readTrackInfo))
    }

    /**
     * action updates the user, shows a toast and posts BlockOption; this controller receives that
     * event too, which refreshes the menu title.
     */
    private fun toggleBlock(user: User) {
        val action: (Boolean) -> Unit = {
            user.blocking = it
            Toaster.showRes(if (it) R.string.add_block_success else R.string.remove_block_success)
            EventBusHelper.post(BlockOption(user.username, user.blocking))
        }

        if (user.blocking) {
            // Unblocking goes through a confirm dialog that takes the page name and conversation
            // id, and action(false) runs in its callback.
            DialogUtil.showRemoveBlacklistConfirm(context, user.username, containerController.hostPageName, conversation.id) {
                action(false)
            }
        } else {
            // Blocking calls RelationApi only after confirmation, and action(true) runs when the
            // call emits.
            DialogUtil.showBlockConfirm(context) {
                RelationApi.setBlock(user.username, true, containerController.hostPageName, conversation.id)
                        .subscribe({ action(true) })
            }
        }
    }

    private fun updateInputStatus() {
        // The key is the current user's username, and a missing entry becomes "". For example,
        // {me: "chat"} gives CHAT; any other value gives ADVANCED_POKE for a privileged poker and
        // POKE otherwise.
        val status = (conversation.statusMap[UserManager.getInstance().user.username] ?: "").let {
            when {
                it == "chat" -> ChatStatus.CHAT
                UserManager.getInstance().hasPrivilegedPoke() -> ChatStatus.ADVANCED_POKE
                else -> ChatStatus.POKE
            }
        }

        // Returning early also skips onInputCleared, so listController hears only about real
        // changes.
        if (chatStatus == status) {
            return
        }
        chatStatus = status

        when (chatStatus) {
            ChatStatus.UNKNOWN -> {
                heyLayout.visibility = View.GONE
                inputLayout.visibility = View.GONE
                panelLayout.visibility = View.GONE
                // With no text input visible, the keyboard is closed.
                KeyboardUtil.hideKeyboardInContext(context)
            }
            ChatStatus.POKE -> {
                heyLayout.visibility = View.VISIBLE
                inputLayout.visibility = View.GONE
                panelLayout.visibility = View.GONE
                KeyboardUtil.hideKeyboardInContext(context)
            }
            ChatStatus.CHAT -> {
                heyLayout.visibility = View.GONE
                inputLayout.visibility = View.VISIBLE
                // Only full CHAT allows pictures; ADVANCED_POKE shows the same input with pictures
                // turned off.
                inputLayout.setSendPictureEnable(true)
                panelLayout.visibility = View.GONE
            }
            ChatStatus.ADVANCED_POKE -> {
                heyLayout.visibility = View.GONE
                inputLayout.visibility = View.VISIBLE
                inputLayout.setSendPictureEnable(false)
                panelLayout.visibility = View.GONE
            }
        }

        // Tells the list that input changed after every new layout.
        listController.onInputCleared()

        Logger.debug("Chat input status change to ${chatStatus}")
    }

    /**
     * The title names the action available: unblock while blocking, block otherwise.
     */
    private fun refreshBlockMenu() {
        val status = conversation.user.blocking
        blockMenu.setTitle(if (status) R.string.remove_block else R.string.add_block)
    }

    @Subscribe
    fun onEvent(carrier: ConversationCarrier) {
        // Matched with Conversation equality; the carrier's instance then replaces the current one
        // before the status is applied.
        if (carrier.conversation == this.conversation) {
            this.conversation = carrier.conversation
            updateInputStatus()
            messagePresenter.updatePokeStatus(conversation)
            messagePresenter.updateIncomingState(ChatManager.messageCache.findMessage(conversation))
        }
    }

    @Subscribe
    fun onEvent(option: BlockOption) {
        // Matches on username, including events this controller posted itself from toggleBlock.
        if (option.label == conversation.user.username) {
            conversation.user.blocking = option.selected
            refreshBlockMenu()
        }
    }

    @Subscribe
    fun onEvent(payload: ChatTextHolder) {
        // The holder's text is compared with the conversation id; on a match the user info bar
        // gives way to a follow suggestion.
        if (conversation.id == payload.text) {
            userInfoBar.hide()
            followReminderBar.showFollowSuggestion(conversation.user, mapOf("content_id" to conversation.user.username, "conversation_id" to conversation.id))
        }
    }
}
