/*
 * Shows a rounded card for one group conversation and routes the user either to join it or to
 * enter it. checkIntent must store conversationId before setupContent starts the first load.
 * loadConversation fetches the conversation, then its members, and hands both to bindConversation,
 * which fills the views, styles the button by membership and subscribes the click handlers. The
 * load runs again from the error view's retry action and on every UserUpdateEvent received while
 * the activity is registered, which is from setupContent until onDestroy.
 */
package com.weltatix.jike.business.chat.ui

import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.business.chat.message.ChatManager
import com.weltatix.jike.business.chat.message.ChatNavigator
import com.weltatix.jike.business.chat.message.TopicHolder
import com.weltatix.jike.business.main.ui.topicdetail.TopicActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.data.server.meta.user.User
import com.weltatix.jike.event.UserUpdateEvent
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.PlaceholderViews
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import com.weltatix.jike.view.widget.SpaceItemDecoration
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.color
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.dimensionPixelSize
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.android.sdk.core.view.updateAllPadding
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.chat_dialog_group_chat_cover.*
import org.greenrobot.eventbus.Subscribe

class GroupChatCoverActivity : ViewCacheActivity() {

    companion object

    /**
     * Set only in checkIntent. Reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var conversationId: String

    override fun checkIntent(intent: Intent): Boolean {
        // A missing id extra makes this return false and leaves conversationId unset.
        conversationId = Navigator.getIdExtra(intent) ?: return false
        return true
    }

    override fun isPageTrackingDisabled() = true

    override fun getPageName() = "GROUP_CHAT_COVER"

    override fun getLayoutResId() = R.layout.chat_dialog_group_chat_cover

    override fun setupContent() {
        super.setupContent()
        ViewDecorator.newCornerFill(R.color.jike_background_white)
                .setRadius(20f)
                .bind(layContainer)
        ViewDecorator.newShadow()
                .setCornerRadius(20f)
                .setElevation(4f)
                .bind(layContainer)
        ViewDecorator.newCornerFill(R.color.jike_background_gray)
                .setRadius(Float.MAX_VALUE)
                .bind(tvRelatedTopic)
        // The grid's layout manager, spacing and height are fixed once here, so each later load
        // only has to assign a new adapter.
        setupMembersGrid()

        // The error placeholder's action reruns the whole load.
        layError.addView(PlaceholderViews.createErrorView(layError) {
            loadConversation()
        })
        loadConversation()
        // Registers after the first load has started, so a UserUpdateEvent triggers a full reload
        // of the card.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    // 6 列，高度容纳两行成员头像
    private fun setupMembersGrid() {
        val horizontalMargin = dimensionPixelSize(R.dimen.jike_dialog_horizontal_margin)
        val cellSize = dip(10)
        // Subtracts both dialog margins, 20dp of padding on each side and seven 10dp gaps for six
        // columns, then divides by 6. For example, a 1080px screen with 48px margins at 3x density
        // gives (1080-96-120-210)/6 = 109px after integer division.
        val avatarWidth = (DisplayUtil.screenWidth - 2 * horizontalMargin - 2 * dip(20) - 7 * cellSize) / 6
        // The six spans must match the divisor of 6 used for avatarWidth.
        layMembers.layoutManager = GridLayoutManager(ServiceHub.application, 6)
        layMembers.addItemDecoration(SpaceItemDecoration(cellSize / 2))
        // Fits two avatar rows plus three gaps: above, between and below them. With the numbers
        // above this is 2*109+3*30 = 308px.
        layMembers.layoutParams.height = 2 * avatarWidth + 3 * cellSize
        layMembers.updateAllPadding(cellSize / 2)
    }

    private fun loadConversation() {
        // Hides both content and error while loading, so a retry never shows stale content.
        loadingView.start()
        layError.visibility = View.GONE
        layContent.visibility = View.GONE
        // flatMap waits for the conversation and only then requests its members, pairing the two
        // so bindConversation receives both at once.
        ConversationApi.getConversation(conversationId)
                .flatMap { con ->
                    ConversationApi.listConversationMembers(con).map { con to it.data() }
                }
                .doOnNext { (con, members) ->
                    bindConversation(con, members)
                    loadingView.stop()
                    layError.visibility = View.GONE
                    layContent.visibility = View.VISIBLE
                }
                .doOnError { e ->
                    loadingView.stop()
                    // Only the error view is shown here. Its retry action calls loadConversation
                    // again.
                    layError.visibility = View.VISIBLE
                    layContent.visibility = View.GONE
                }
                .bindLifecycle(this)
                .subscribe()
    }

    private fun bindConversation(conversation: Conversation, members: List<User>) {
        ivAvatar.setConversation(conversation)

        tvGroupName.text = conversation.name
        tvRelatedTopic.takeIfVisible { conversation.topic != null }?.also {
            // Falls back to an empty topic name if topic content is null.
            it.text = "来自圈子：" + (conversation.topic?.content ?: "")
        }
        tvIntroduce.text = conversation.intro
        // Passes at most 12 members, which fills two grid rows of six, together with the total
        // member count.
        layMembers.adapter = MemberAdapter(members.take(12), conversation.membersCount, 11)

        // A null membership and "KICKED" both count as not joined. The same test is repeated in
        // the button click handler so the action matches the label.
        if (conversation.membership == null || conversation.membership == "KICKED") {
            // 未加入群
            ViewDecorator.newCornerFill(R.color.jike_yellow)
                    .setRadius(10f)
                    .bind(btnJoin)
            btnJoin.setTextColor(color(R.color.text_dark_gray))
            btnJoin.text = "加入群聊"
        } else {
            // 已加入群
            ViewDecorator.newStroke(R.color.jike_divider_gray)
                    .setStrokeWidth(1f)
                    .setCornerRadius(10f)
                    .bind(btnJoin)
            btnJoin.setTextColor(color(R.color.jike_text_dark_gray))
            btnJoin.text = "进入群聊"

            // Only conversations the user already belongs to are put into the shared conversation
            // cache.
            ChatManager.conversationCache.putConversation(conversation)
        }

        RxView.clicks(tvRelatedTopic).bindLifecycle(this)
                .subscribe {
                    // A click does nothing when the conversation has no topic.
                    conversation.topic?.also {
                        ServiceHub.statService.trackClickArgs(getPageTrack(conversation).addParams(mapOf("content" to tvRelatedTopic.text)))
                        openTopic(it)
                    }
                }
        RxView.clicks(ivClose).bindLifecycle(this)
                .subscribe {
                    ServiceHub.statService.trackClickArgs(getPageTrack(conversation))
                    closePage()
                }
        RxView.clicks(btnJoin).bindLifecycle(this)
                .subscribe {
                    ServiceHub.statService.trackClickArgs(getPageTrack(conversation).addParams(mapOf("content" to btnJoin.text)))
                    // Checks the conversation captured at the last bind, so the membership it sees
                    // is the one from the most recent load.
                    if (conversation.membership == null || conversation.membership == "KICKED") {
                        joinGroupChat(conversation)
                    } else {
                        ChatNavigator.openConversation(this, conversation)
                        closePage()
                    }
                }

        ServiceHub.statService.trackViewArgs(getPageTrack(conversation))
    }

    private fun joinGroupChat(conversation: Conversation) {
        // On success, caches the conversation the server returns, opens it and closes this card.
        ConversationApi.joinConversation(conversation.id)
                .bindLifecycle(this)
                .subscribe {
                    ChatManager.conversationCache.putConversation(it)
                    ChatNavigator.openConversation(this, it)
                    closePage()
                }
    }

    private fun openTopic(topic: Topic) {
        val activityTracker = ActivityTracker.instance
        val previousActivity = activityTracker.getPreviousActivity(this)
        // If the screen below is already a TopicActivity for this topic, closing the card returns
        // to it instead of opening a second copy.
        if ((previousActivity as? TopicActivity)?.topicId == topic.id) {
            closePage()
        } else {
            Navigator.openTopic(this@GroupChatCoverActivity, topic)
        }
        // Posted in both branches, whether the card closes or a topic page opens.
        EventBusHelper.post(TopicHolder(topic))
    }

    private fun getPageTrack(conversation: Conversation): PageTrack {
        // Builds the same tracking entry for view and click events, with the conversation name as
        // the title.
        return PageTrack.of("pop_up_window", "")
                .addParams(mapOf("title" to conversation.name,
                        "type" to "group_chat"))
    }

    override fun onBackPressed() {
        // closePage runs after the default back handling as well.
        super.onBackPressed()
        closePage()
    }

    private fun closePage() {
        finishWithoutAnimation()
    }

    @Subscribe
    fun onEvent(event: UserUpdateEvent) {
        // Any user update reloads the conversation and members and binds the card again.
        loadConversation()
    }
}
