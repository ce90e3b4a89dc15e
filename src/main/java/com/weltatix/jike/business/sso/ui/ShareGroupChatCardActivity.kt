/*
 * Shows a group chat as a share card with a QR code, built on ShareCardActivity's hooks.
 * checkIntent reads the conversation from the intent first, and every later override reads that
 * field: setupContent fills in the avatar, member count, name and optional topic, shareUrl builds
 * the QR link from the conversation id, and onFilesReady passes the rendered image URLs to the
 * conversation share helper. While the screen is alive, it listens on the event bus and closes
 * itself when a ConversationHolder event names the same conversation.
 */
package com.weltatix.jike.business.sso.ui

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.weltatix.jike.business.chat.message.ConversationHolder
import com.weltatix.jike.business.chat.ui.widget.GroupChatAvatarView
import com.weltatix.jike.business.sso.share.helper.platform.ConversationShareHelper
import com.weltatix.jike.business.sso.share.helper.platform.PlatformShareHelper
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.widget.view.ViewDecorator
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.core.view.takeIfVisible
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

class ShareGroupChatCardActivity : ShareCardActivity() {

    private lateinit var conversation: Conversation

    override fun checkIntent(intent: Intent): Boolean {
        // This is assigned before the base check runs, so the field is set before the overrides
        // below read it.
        conversation = intent.getParcelableExtra("chat_conversation")
        return super.checkIntent(intent)
    }

    override fun setupToolbar(toolbar: Toolbar) {
        super.setupToolbar(toolbar)
        toolbar.title = "群二维码"
    }

    override fun setupContent() {
        super.setupContent()
        findViewById<GroupChatAvatarView>(R.id.ivGroupAvatar).setConversation(conversation)
        // The member count is shown as a bare number.
        findViewById<TextView>(R.id.tvMemberCount).text = conversation.membersCount.toString()
        ViewDecorator.newCornerFill(R.color.black_ar80)
                .setCornerFlags(5)
                .setRadius(10f)
                .bind(findViewById(R.id.tvMemberCount))

        findViewById<TextView>(R.id.tvGroupName).text = conversation.name
        val relatedTopic = conversation.topic
        // The topic line is only shown when the conversation belongs to a topic
        findViewById<TextView>(R.id.tvRelatedTopic).takeIfVisible { relatedTopic != null }
                ?.apply {
                    // The non-null assertion holds because the apply block only runs when
                    // takeIfVisible accepted the view, which requires a non-null topic.
                    text = "来自圈子：${relatedTopic!!.content}"
                }

        ViewDecorator.newCornerFill(R.color.white)
                .setRadius(Float.MAX_VALUE)
                .bind(findViewById(R.id.tvRelatedTopic))

        ViewDecorator.newCornerFill(R.color.white)
                .setRadius(8f)
                .bind(findViewById(R.id.layCardContent))

        // Registration here is paired with unregistration in onDestroy, so onEvent is only
        // delivered between content setup and destruction.
        EventBusHelper.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun shareUrl(): String {
        // The conversation link that the card is built around.
        return "https://m.app.example/conversation?id=${conversation.id}"
    }

    override fun getQrSize(): Int {
        // The QR side is the screen width minus 60 dp; for example, a 1080 px screen at density 3
        // gives 1080 - 180 = 900 px.
        return DisplayUtil.screenWidth - dip(60)
    }

    override fun onFilesReady(type: Int, compressedImgUrl: String, originalImgUrl: String) {
        // This cast relies on createShareHelper returning a ConversationShareHelper.
        val helper = shareHelper as ConversationShareHelper
        helper.prepareShare(type, conversation, null,
                compressedImgUrl, originalImgUrl)
    }

    override fun createShareHelper(): PlatformShareHelper<out ClientItem> {
        return ConversationShareHelper(this)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_share_group_chat_card
    }

    override fun shouldShortenUrl(): Boolean {
        return false
    }

    @Subscribe
    fun onEvent(event: ConversationHolder) {
        // Events for other conversations are ignored, and only an equal conversation closes the
        // card.
        if (conversation == event.conversation) {
            finish()
        }
    }
}
