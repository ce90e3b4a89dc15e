/*
 * Shows a group chat's details and settings, and lets the group owner change its avatar and name.
 * The conversation field is the shared state. checkIntent sets it from the intent, loadData
 * replaces it with the server copy, and the toggle and rename callbacks change it in place. After
 * each successful server change it is written to ChatManager.conversationCache. setupContent
 * registers on EventBusHelper as its last step and onDestroy unregisters, so the three onEvent
 * handlers keep the screen in step while it is alive.
 */
package com.weltatix.jike.business.chat.ui

import android.content.Intent
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.chat.message.ChatManager
import com.weltatix.jike.business.chat.message.ConversationCarrier
import com.weltatix.jike.business.chat.message.ConversationHolder
import com.weltatix.jike.business.chat.message.ConversationMember
import com.weltatix.jike.business.chat.ui.widget.GroupChatDetailItemView
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.toast.DialogManager
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.ViewUtils
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.data.server.response.user.UserListResponse
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.helper.removeDataIfExists
import com.weltatix.jike.helper.withLoadingDialog
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.ui.presenter.ImageResultHandler
import com.weltatix.jike.view.widget.SpaceItemDecoration
import com.weltatix.jike.widget.view.ViewDecorator

import io.belvinor.android.sdk.attr.bundleOf
import io.belvinor.android.sdk.attr.dip
import io.belvinor.jellow.R

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import kotlinx.android.synthetic.main.chat_activity_group_chat_detail.*
import kotlinx.android.synthetic.main.chat_dialog_edit_group_chat_name.view.*

import org.greenrobot.eventbus.Subscribe

import kotlin.Pair

class GroupChatDetailActivity : ViewCacheActivity() {
    private lateinit var conversation: Conversation
    private lateinit var adapter: ChatMemberAdapter
    private lateinit var imagePresenter: ImageResultHandler

    companion object {
        private const val EXTRA_CONVERSATION = "chat_conversation"
    }

    /**
     * Returning false when the parcelable extra is absent leaves the lateinit conversation unset,
     * so setupContent must only run after this returns true.
     */
    override fun checkIntent(intent: Intent): Boolean {
        conversation = intent.getParcelableExtra(EXTRA_CONVERSATION) ?: return false
        return true
    }

    override fun setupContent() {
        super.setupContent()

        gridMembers.layoutManager = GridLayoutManager(this, 5)
        // Splits the width left over by five 60dp cells into six gaps, then halves each; e.g.
        // screen 1080px with dip(60)=180 gives (1080-900)/6/2 = 15px, used both as grid padding
        // and as item spacing.
        val hPadding = (DisplayUtil.screenWidth - dip(60) * 5) / 6 / 2
        val vPadding = dip(8)
        gridMembers.setPadding(hPadding, vPadding, hPadding, vPadding)
        gridMembers.addItemDecoration(SpaceItemDecoration(hPadding, vPadding, hPadding, vPadding))

        adapter = ChatMemberAdapter(conversation, false)
        gridMembers.adapter = adapter

        // Tracks the click with type "all", then opens the full member list fragment with the
        // conversation held at click time.
        RxView.clicks(layMoreMember)
                .bindLifecycle(this)
                .subscribe {
                    // 显示全部成员
                    ServiceHub.statService.trackClickArgs(PageTrack.of("view_user", currentPageName)
                            .addParam("type" to "all"))
                    Navigator.openFragment(this, ChatMemberListFragment::class.java, bundleOf(EXTRA_CONVERSATION to conversation))
                }

        itemRelatedTopic.applyTextLayout()
        itemGroupAvatar.applyImageLayout()
        itemGroupName.applyTextLayout()
        itemGroupIntroduce.applyTextLayout()

        // Each toggle sends the new setting to the server and records it only after success;
        // silent is set in doOnNext before the cache write in subscribe, so the cached copy
        // carries the new value.
        itemNoDisturb.setOnCheckedChange { isChecked ->
            ServiceHub.statService.trackToggle(PageTrack.of("group_mute_notification", currentPageName), isChecked)
            ConversationApi.updateConversationSettings(conversation, isChecked)
                    .doOnNext {
                        conversation.silent = isChecked
                    }
                    .bindLifecycle(this)
                    .subscribe {
                        ChatManager.conversationCache.putConversation(conversation)
                    }
        }
        itemNoDisturb.applySwitchLayout()
        itemNoDisturb.setArrowVisible(false)
        itemGroupIntroduce.bindClick {
            // 群组简介
            Navigator.openGroupChatIntroduce(this, conversation)
        }
        itemGroupQRCode.bindClick {
            // 群二维码
            Navigator.shareConversation(this, conversation)
        }
        itemReport.bindClick {
            DialogUtil.showConversationReport(this, conversation)
        }
        ViewDecorator.newCornerFillRes(R.color.jike_red).setRadius(8f).bind(tvLeave)
        RxView.clicks(tvLeave)
                .bindLifecycle(this)
                .subscribe {
                    onLeaveGroup()
                }

        // Handles pictures returned to onActivityResult: createEmptySource turns the picture key
        // into an avatar edit request and caches the updated conversation the server emits;
        // failures are logged and shown as a toast.
        imagePresenter = object : ImageResultHandler(this, "chat") {

            override fun createEmptySource(key: String): Observable<Any> {
                return ConversationApi.editConversationAvatar(conversation, key)
                        .doOnNext { ChatManager.conversationCache.putConversation(it) }
                        .map { it }
            }

            override fun onError(t: Throwable) {
                if (t != null) {
                    Logger.log(t)
                }
                Toaster.showText("修改头像失败")
            }
        }

        // avoid nestedScrollView to take effect when scrolling in rv
        layContainer.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_MOVE
                    && gridMembers.hasNestedScrollingParent(1)) {

                gridMembers.stopNestedScroll(1)
            }
            // Returning false leaves the event unconsumed, so the container still scrolls
            // normally; only the grid's nested scroll of type 1 is stopped on moves.
            return@setOnTouchListener false
        }

        // The error placeholder's retry runs the same full reload as the first load.
        layError.addView(PlaceholderViews.createErrorView(layError) {
            loadData()
        })
        loadData()
        EventBusHelper.register(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results without data are not forwarded, so the image handler only sees results that
        // carry an intent.
        data?.let { imagePresenter.onActivityResult(requestCode, resultCode, it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun initStatusBarState() {
        super.initStatusBarState()
        StatusBarUtils.setContentTopMargin(layContainer)
        StatusBarUtils.setContentTopMargin(loadingView)
        StatusBarUtils.setContentTopMargin(layError)
    }

    /**
     * Hides both content and error views while loading; only one of the two is shown again when
     * the request settles.
     */
    private fun loadData() {
        loadingView.start()
        layContainer.visibility = View.GONE
        layError.visibility = View.GONE

        // zip emits only after both requests succeed; if either fails, the error branch shows the
        // retry view. The conversation is cached as soon as it arrives, even if the member request
        // later fails. Members are fetched with a null cursor and a page size of 30.
        Observable.zip(
                ConversationApi.getConversation(conversation.id).doOnNext {
                    ChatManager.conversationCache.putConversation(it)
                },
                ConversationApi.listConversationMembers(conversation, null, 30),
                BiFunction<Conversation, UserListResponse, Pair<Conversation, UserListResponse>> { t1, t2 -> Pair(t1, t2) }
        )
                .doOnNext {
                    val conversation = it.first
                    val userList = it.second
                    // Replaces the intent's copy with the server copy, so every later read of
                    // conversation uses fresh data.
                    this.conversation = conversation
                    updateTitle()
                    updateGroupInfo()
                    showMembers(userList)
                    loadingView.stop()
                    layContainer.visibility = View.VISIBLE
                }
                .doOnError {
                    layError.visibility = View.VISIBLE
                    loadingView.stop()
                }
                .bindLifecycle(this)
                .subscribe()
    }

    /**
     * update activity title
     */
    private fun updateTitle() {
        // For example, with membersCount 12 the title is the string resource followed by "(12)".
        toolbar.title = getString(R.string.activity_title_group_chat_detail) + "(${conversation.membersCount})"
    }

    /**
     * Builds a new track each call, so the extra_id reflects the current conversation.
     */
    private fun groupInfoTrack(): PageTrack = PageTrack.of("click_group_info_page", currentPageName).addParam("extra_id" to conversation.id)

    /**
     * fill group detail items from the conversation
     */
    private fun updateGroupInfo() {
        // The topic row is only made visible here, never hidden, so it keeps its layout visibility
        // when there is no topic.
        conversation.topic?.let {
            itemRelatedTopic.visibility = View.VISIBLE
            itemRelatedTopic.text = it.content
            itemRelatedTopic.bindClick { Navigator.openTopic(this, it) }
        }

        // 群组头像
        itemGroupAvatar.setImage(conversation.picture)
        // 群组名称
        itemGroupName.text = conversation.name


        // Only the owner gets clickable avatar and name rows; see bindOwnerClick.
        itemGroupAvatar.bindOwnerClick(::onViewGroupAvatar)
        itemGroupName.bindOwnerClick(::onModifyGroupName)
        // 群组简介
        itemGroupIntroduce.text = conversation.intro ?: ""
        // 消息免打扰
        itemNoDisturb.isChecked = conversation.silent
    }

    /**
     * Every click is tracked with the row's label before the action runs. Inside this extension,
     * this is the item view, not the activity.
     */
    private fun GroupChatDetailItemView.bindClick(action: () -> Unit) {
        RxView.clicks(this)
                .bindLifecycle(this)
                .subscribe {
                    ServiceHub.statService.trackClickArgs(groupInfoTrack().addParam("content_type" to this.getLabel()))
                    action()
                }
    }

    private fun GroupChatDetailItemView.bindOwnerClick(action: () -> Unit) {
        // Ownership is decided by an exact match of membership against "OWNER".
        if ("OWNER" == conversation.membership) {
            this.applyAccessLayout()
            setArrowVisible(true)
            bindClick(action)
        } else {
            setArrowVisible(false)
            // Non-owners get the plain layout that matches the row type, with no arrow and no
            // click action.
            if (this == itemGroupAvatar) this.applyImageLayout() else this.applyTextLayout()
        }
    }

    /**
     * recyclerView show members
     */
    private fun showMembers(userList: UserListResponse) {
        // Placeholders are appended after the members only for the owner.
        val placeHolderMember = if ("OWNER" == conversation.membership) {
            MemberPlaceholders.placeholders
        } else {
            emptyList<User>()
        }
        val members = userList.data()
        // members and owner placeholders together show at most maxShowCount items
        val maxShowCount = 30
        // Members and placeholders together fill at most 30 cells. As an example, if there were 2
        // placeholders and 30 members loaded, takeCount = min(30, 28) = 28 and "more" shows
        // because 30 > 28. For a non-owner with 10 members, all 10 show, and "more" appears only
        // if a load-more key exists.
        val takeCount = Math.min(members.size, maxShowCount - placeHolderMember.size)
        val showMore = members.size > takeCount || userList.loadMoreKey() != null

        val data = mutableListOf<User>()
        data.addAll(members.take(takeCount))
        data.addAll(placeHolderMember)
        adapter.replaceData(data)
        layMoreMember.visibility = if (showMore) View.VISIBLE else View.GONE
    }

    private fun onViewGroupAvatar() {
        // With an avatar present, it opens the avatar viewer. Otherwise it opens a single-picture
        // pick, whose result comes back through onActivityResult to imagePresenter.
        if (conversation.picture != null) {
            Navigator.openGroupChatAvatar(this, conversation)
        } else {
            val option = PictureChoice.createWithConfirm(null, 1)
            option.visible = false
            Navigator.openCameraPick(this, option)
        }
    }

    private fun onModifyGroupName() {
        val dialogView = ViewUtils.inflate(this, R.layout.chat_dialog_edit_group_chat_name)
        val dialog = DialogManager.createBuilderForContext(this).setView(dialogView).create()
        dialogView.etInput.setText(conversation.name)
        // The close icon clears the input rather than closing the dialog.
        RxView.clicks(dialogView.ivClose).bindLifecycle(this).subscribe { dialogView.etInput.text.clear() }
        // The name is trimmed before checking. A blank name shows a toast, and the dialog stays
        // open. Otherwise the dialog is dismissed in modifyName, and only after the server accepts
        // the name.
        RxView.clicks(dialogView.btnDone)
                .map {
                    dialogView.etInput.text.trim().toString()
                }
                .bindLifecycle(this)
                .subscribe { name ->
                    if (name.isBlank()) {
                        Toaster.showText("最少输入1个字符")
                    } else {
                        modifyName(name)
                    }
                }
        RxView.clicks(dialogView.btnCancel)
                .bindLifecycle(this)
                .subscribe { dialog.cancel() }
        dialogView.etInput.requestFocus()
        DialogManager.show(dialog)
    }

    private fun modifyName(name: String) {
        // The local name changes only after the server emits. DialogManager.dismissAll then closes
        // the rename dialog, and the updated conversation is cached.
        ConversationApi.editConversationName(conversation, name)
                .doOnNext {
                    conversation.name = name
                }
                .bindLifecycle(this)
                .subscribe {
                    DialogManager.dismissAll(this)
                    ChatManager.conversationCache.putConversation(conversation)
                }
    }

    /**
     * 退出群组
     */
    private fun onLeaveGroup() {
        // Leaving happens only after the user confirms. A non-cancelable loading dialog wraps the
        // request, and on success the conversation is removed from ChatManager before the screen
        // closes.
        DialogUtil.showConfirmWithCallbacks(this,
                "退出后不会通知群聊中其他成员，且不会接收此群聊消息",
                {
                    ConversationApi.leaveConversation(conversation)
                            .withLoadingDialog(this, false)
                            .bindLifecycle(this)
                            .subscribe {
                                ChatManager.removeConversation(conversation)
                                finish()
                            }
                }, null)
    }

    /**
     * Handles a member leaving the matched conversation. It decrements the local count, drops the
     * member from the grid if present and refreshes the title. The "more" row is left unchanged.
     */
    @Subscribe
    fun onEvent(event: ConversationMember) {
        val conversation = event.conversation
        if (conversation == this.conversation) {
            this.conversation.membersCount--
            adapter.removeDataIfExists(event.member)
            updateTitle()
        }
    }

    /**
     * Takes the event's conversation and refreshes the info rows. The title is not refreshed here.
     */
    @Subscribe
    fun onEvent(event: ConversationCarrier) {
        val conversation = event.conversation
        if (conversation == this.conversation) {
            this.conversation = event.conversation
            updateGroupInfo()
        }
    }

    /**
     * Closes the screen when the event's conversation matches this one by ==.
     */
    @Subscribe
    fun onEvent(event: ConversationHolder) {
        if (conversation == event.conversation) {
            finish()
        }
    }

    override fun getPageName() = "GROUP_CONVERSATION_INFO"

    override fun getLayoutResId(): Int {
        return R.layout.chat_activity_group_chat_detail
    }
}
