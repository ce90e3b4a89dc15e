/*
 * Drives the group chat screen. It adds a settings menu item, and when the conversation has a
 * topic it also adds a tappable toolbar title and a topic card that slides in and out of the
 * header. Setup runs in setListController, which builds the toolbar, header and action area and
 * works out the input state from the conversation. It also creates a ChatInputPresenter, which
 * later handles activity results, readiness and teardown. Event bus messages can replace the
 * conversation or insert mentions, and each one re-runs the title and status logic. A stored
 * first-use flag decides whether the card starts shown.
 */
package com.weltatix.jike.business.chat.ui

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.setVisible

import com.jakewharton.rxbinding2.view.RxView
import io.belvinor.jellow.R.id as ViewIds
import com.weltatix.jike.business.chat.message.ConversationCarrier
import com.weltatix.jike.business.chat.message.GroupChatPactChecker
import com.weltatix.jike.business.chat.message.MentionSearchLauncher
import com.weltatix.jike.business.chat.message.UserHolder
import com.weltatix.jike.business.chat.ui.widget.ChatEditText
import com.weltatix.jike.business.chat.ui.widget.ChatInputLayout
import com.weltatix.jike.business.chat.ui.widget.ChatPanelLayout
import com.weltatix.jike.business.chat.view.ChatController
import com.weltatix.jike.business.chat.view.ChatHost
import com.weltatix.jike.business.chat.view.ChatInputListener
import com.weltatix.jike.business.chat.view.ChatLayout
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.widget.transform.RoundedCornerTransform

import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.core.view.setDrawableTop
import io.belvinor.jellow.R
import io.reactivex.functions.Consumer

import org.greenrobot.eventbus.Subscribe

/**
 * 群聊详情
 */
class GroupChatPresenter(private val containerController: ChatHost, private val layoutProvider: ChatLayout, private var conversation: Conversation)
    : ChatController {

    /**
     * Starts as UNKNOWN, which no computed state ever equals, so the first updateInputStatus call
     * always runs its branch.
     */
    private var status: ChatStatus = ChatStatus.UNKNOWN
    private val context: Context
        get() = containerController.context

    /**
     * Inflated only when the conversation has a topic; it is read only behind hasTopic or inside
     * an animation that hasTopic guards.
     */
    private lateinit var topicCardLayout: View
    private lateinit var titleLayout: View
    private lateinit var settingMenu: MenuItem
    private var hasTopic: Boolean = false
    private lateinit var messageLayout: ViewGroup
    private lateinit var inputLayout: ChatInputLayout
    private lateinit var panelLayout: ChatPanelLayout

    private lateinit var listController: ChatInputListener
    private lateinit var inputDelegate: ChatInputPresenter
    /**
     * How far the topic card slides up: 80 dp converted to pixels for the current screen density.
     */
    private val translationDistance = context.dip(80).toFloat()
    /**
     * Moves the card's translationY between 0 and -translationDistance over 300 ms;
     * toggleTopicCard sets the start and end values before each run.
     */
    private val slideAnimator = ValueAnimator().apply {
        this.duration = 300
        interpolator = AccelerateDecelerateInterpolator()
        addUpdateListener {
            topicCardLayout.translationY = it.animatedValue as Float
        }
    }
    /**
     * Read once when the presenter is built, before init stores false. So only the first group
     * chat ever opened sees true and shows the card expanded.
     */
    private val firstUse: Boolean = ServiceHub.storeService.getOrDefault(STORE_KEY_FIRST_USE, true)

    override val title: String
        get() = "GROUP_CONVERSATION_DETAIL"

    init {
        if (firstUse) {
            ServiceHub.getStoreService().put(STORE_KEY_FIRST_USE, false)
        }

        containerController.onConversationChanged(conversation)
    }

    /**
     * Must be the first call after construction. It assigns listController before setupActionView
     * passes it to ChatInputPresenter, and it builds the menu and layouts before updateInputStatus
     * touches them.
     */
    override fun setListController(listController: ChatInputListener) {
        this.listController = listController

        setupToolbar()
        setupTopicHeader()
        setupActionView()

        updateInputStatus()
        // Once the list is ready, asks the card to hide; this only acts if the card still sits at
        // 0, which happens on first use.
        listController.runWhenReady {
            toggleTopicCard(true)
        }

        EventBusHelper.register(this)
    }

    private fun setupToolbar() {
        val toolbar = layoutProvider.chatToolbar
        settingMenu = toolbar.menu.add(R.string.action_setting)
                .setIcon(DrawableUtils.getTintedDrawable(context, R.drawable.ic_more_horiz_white_24dp, layoutProvider.tintColor))
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                .setOnMenuItemClickListener {
                    Navigator.openGroupChatDetail(context, conversation)
                    true
                }

        // hasTopic is fixed here by the topic null check, and setupTopicHeader makes the same
        // check, so the card exists exactly when hasTopic is true.
        if (conversation.topic != null) {
            hasTopic = true

            titleLayout = ViewUtils.inflate(R.layout.chat_layout_group_chat_toolbar_titles, toolbar)
                    .apply {
                        findViewById<TextView>(ViewIds.tvTitle).setTextColor(layoutProvider.tintColor)
                        tag = R.id.chat_container_toolbar_custom_view
                    }
            RxView.clicks(titleLayout)
                    .subscribe {
                        // Passing null toggles the card whatever its current state.
                        toggleTopicCard(null)
                    }
            toolbar.addView(titleLayout)
        }

        updateTitle()

        // On first use the card starts visible, so the subtitle shows the collapse label;
        // otherwise it shows the topic line.
        updateSubtitle(firstUse)
    }

    private fun updateTitle() {
        if (hasTopic) {
            titleLayout.findViewById<TextView>(ViewIds.tvTitle).text = conversation.name
        } else {
            layoutProvider.chatToolbar.title = conversation.name
        }
    }

    /**
     * A null byClicked toggles the card; true proceeds only when the card is visible at
     * translationY 0, and false only when it is hidden. Example with 80 dp: a visible card
     * animates from 0 to -80 dp, is tracked as "hide", and its subtitle switches to the topic
     * line.
     */
    private fun toggleTopicCard(byClicked: Boolean?) {
        if (!hasTopic) {
            return
        }

        // change status now is running, just block the click action
        if (slideAnimator.isRunning) {
            return
        }

        // True when the card rests fully in view, which means this run will hide it.
        val currentHideStatus = topicCardLayout.translationY == 0f
        // an explicit request only applies when it matches the current state
        if (byClicked != null && byClicked != currentHideStatus) {
            return
        }
        if (currentHideStatus) {
            slideAnimator.setFloatValues(0f, -translationDistance)
        } else {
            slideAnimator.setFloatValues(-translationDistance, 0f)
        }
        ServiceHub.statService.trackClickArgs(PageTrack.of("group_related_topic", containerController.hostPageName)
                .addParam("type" to if (currentHideStatus) "hide" else "show")
                .addParam("content" to conversation.topic?.id.orEmpty()))
        slideAnimator.start()
        // The flag passed is the card's new visibility, so a card that is being shown gets the
        // collapse label.
        updateSubtitle(!currentHideStatus)
    }

    /**
     * hide being true means the card is visible, so the subtitle gets the collapse text with a
     * reversed arrow; false shows the topic content with the normal arrow. The method relies on
     * topic being non-null whenever hasTopic is true.
     */
    private fun updateSubtitle(hide: Boolean) {
        if (!hasTopic) {
            return
        }
        val title = if (hide) "收起" else "来自圈子：${conversation.topic!!.content}"
        val drawable = DrawableUtils.getTintedDrawable(context,
                if (hide) R.drawable.ic_common_arrow_filter_reverse else R.drawable.ic_common_arrow_filter,
                context.color(R.color.jike_text_light_gray)
        )
        titleLayout.findViewById<TextView>(ViewIds.tvSubtitle).apply {
            text = title
            setDrawableTop(drawable)
        }
    }

    private fun setupTopicHeader() {
        val parent = layoutProvider.headerContainer
        conversation.topic?.let {
            topicCardLayout = ViewUtils.inflate(R.layout.chat_layout_group_chat_header, parent)
                    .apply {
                        RgGlideRequests.with(this)
                                .load(it.preferThumbnailUrl())
                                .transform(RoundedCornerTransform(context))
                                .into(findViewById<ImageView>(ViewIds.ivTopicAvatar))
                        findViewById<TextView>(ViewIds.tvTopicTitle).text = it.content
                        findViewById<TextView>(ViewIds.tvTopicSubtitle).text = it.subscribersDescription
                        // Later visits start with the card collapsed, shifted fully up, so the
                        // ready-time toggleTopicCard(true) leaves it alone.
                        if (!firstUse) {
                            translationY = -translationDistance
                        }
                        // Tapping the card opens the topic page instead of toggling it.
                        RxView.clicks(this).subscribe(TopicCardClickListener(it, this@GroupChatPresenter, parent))
                    }
            parent.addView(topicCardLayout)
        }
    }

    private fun setupActionView() {
        val actionContainer = layoutProvider.actionContainer
        actionContainer.also {
            ViewUtils.inflate(R.layout.chat_layout_group_chat_action, it).apply {
                messageLayout = findViewById(ViewIds.layMessage)
                inputLayout = findViewById(ViewIds.layInput)
                panelLayout = findViewById(ViewIds.layPanel)

                it.addView(this)
            }
        }

        // Typing the mention trigger opens a user picker; the chosen user is inserted into the
        // same field and the keyboard reopens.
        inputLayout.findViewById<ChatEditText>(ViewIds.etInput)
                .mentionTriggerCallback = { input ->
                    MentionSearchLauncher.pickMentionUser(context, conversation)
                            .subscribe { user ->
                                input.insertMention(user)
                                KeyboardUtil.showKeyboard(inputLayout.findViewById<ChatEditText>(ViewIds.etInput))
                            }
                }

        // Built only after listController is set. The trailing lambda gives the input presenter a
        // Single made from GroupChatPactChecker.confirmPact.
        inputDelegate = ChatInputPresenter(containerController, listController,
                conversation,
                inputLayout, panelLayout) {
            GroupChatPactChecker.confirmPact(context).toSingle()
        }
    }

    private fun updateInputStatus() {
        // Membership KICKED wins over any status; any status other than NORMAL, including null,
        // counts as FROZEN.
        val newStatus = when {
            conversation.membership == "KICKED" -> ChatStatus.KICKED
            conversation.status == "NORMAL" -> ChatStatus.NORMAL
            else -> ChatStatus.FROZEN
        }
        // An unchanged state skips all view work, so repeated conversation events don't reset the
        // input.
        if (newStatus == status) {
            return
        }
        status = newStatus

        when (status) {
            ChatStatus.UNKNOWN -> {
                messageLayout.setVisible(false)
                inputLayout.setVisible(false)
                panelLayout.setVisible(false)

                KeyboardUtil.hideKeyboardInContext(context)
            }
            ChatStatus.NORMAL -> {
                messageLayout.setVisible(false)
                inputLayout.setVisible(true)
                panelLayout.setVisible(false)
            }
            ChatStatus.FROZEN -> {
                inputLayout.setVisible(false)
                panelLayout.setVisible(false)

                messageLayout.let {
                    it.setVisible(true)
                    it.findViewById<TextView>(ViewIds.tvMessageText).text = "群聊已冻结"
                    it.findViewById<ImageView>(ViewIds.ivMessageIcon)
                            .setVisible(false)
                }
                KeyboardUtil.hideKeyboardInContext(context)
            }
            ChatStatus.KICKED -> {
                inputLayout.setVisible(false)
                panelLayout.setVisible(false)

                messageLayout.let {
                    it.setVisible(true)
                    it.findViewById<TextView>(ViewIds.tvMessageText).text = "已被移出群聊"
                    it.findViewById<ImageView>(ViewIds.ivMessageIcon)
                            .apply {
                                setVisible(true)
                                setImageResource(R.drawable.ic_chat_error)
                            }
                }
                KeyboardUtil.hideKeyboardInContext(context)
            }
        }

        // Kicked members lose the settings entry; every other state keeps it.
        settingMenu.isVisible = status != ChatStatus.KICKED
        // Runs on every state change, including the first one.
        listController.onInputCleared()

        Logger.log("Chat input status change to $status")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        inputDelegate.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reads the lateinit inputDelegate, so it is valid only after setListController.
     */
    override val isReady: Boolean
        get() = inputDelegate.isReady

    /**
     * Undoes setListController: unregisters from the event bus, tears down the input presenter,
     * then stops any slide in progress.
     */
    override fun onDestroy() {
        EventBusHelper.unregister(this)
        inputDelegate.onDestroy()

        slideAnimator.cancel()
    }

    /**
     * Ignores the emitted click value. It tracks an "enter" event with the topic id, then opens
     * the topic page using the presenter's context.
     */
    private class TopicCardClickListener<T>(private val topic: Topic, private val presenter: GroupChatPresenter,
                                            private val layout: FrameLayout) : Consumer<T> {
        override fun accept(t: T) {
            ServiceHub.statService.trackClickArgs(PageTrack.of("group_related_topic", presenter.containerController.hostPageName)
                    .addParam("type" to "enter")
                    .addParam("content" to topic.id))
            val context = presenter.context
            Navigator.openTopic(context, topic)
        }

    }

    @Subscribe
    fun onEvent(event: ConversationCarrier) {
        if (event.conversation == conversation) {
            conversation = event.conversation
            updateTitle()
            updateInputStatus()
        }
    }

    @Subscribe
    fun onEvent(event: UserHolder) {
        if (status == ChatStatus.NORMAL) {
            val et = inputLayout.findViewById<ChatEditText>(ViewIds.etInput)
            et.insertMention(event.user)
            KeyboardUtil.showKeyboard(et)
        }
    }

    private enum class ChatStatus { UNKNOWN, NORMAL, FROZEN, KICKED }

    companion object {
        private const val STORE_KEY_FIRST_USE = "group_chat_first_use"
    }
}
