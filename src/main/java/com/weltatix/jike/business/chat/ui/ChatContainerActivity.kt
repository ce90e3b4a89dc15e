/*
 * Hosts a chat screen whose content is built by a ChatController made from the launch intent's
 * extras. setupContent and onNewIntent both go through loadChat, which tears down the previous
 * list fragment and controller, empties the toolbar and header containers, then creates a new
 * controller. The controller reaches the toolbar and containers through the ChatHost and
 * ChatLayout properties, and installs the conversation list through onConversationChanged, which
 * hands the new fragment back to it. Back presses, activity results and destruction are forwarded
 * to the controller, while EventBus handlers close the screen, report a message or share it.
 */
package com.weltatix.jike.business.chat.ui

import android.content.Context
import android.content.Intent
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import androidx.core.view.children
import com.weltatix.jike.business.chat.message.ChatControllerFactory
import com.weltatix.jike.business.chat.message.ChatLauncher
import com.weltatix.jike.business.chat.message.ChatMessageBox
import com.weltatix.jike.business.chat.message.ChatMessageHolder
import com.weltatix.jike.business.chat.message.ChatSharer
import com.weltatix.jike.business.chat.message.ConversationHolder
import com.weltatix.jike.business.chat.view.ChatController
import com.weltatix.jike.business.chat.view.ChatHost
import com.weltatix.jike.business.chat.view.ChatLayout
import com.weltatix.jike.business.sso.share.helper.AbsHelper
import com.weltatix.jike.core.BaseActivity
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.contract.PageTrack
import com.weltatix.jike.core.night.NightHelper
import com.weltatix.jike.core.util.DrawableUtils
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.DialogUtil
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.android.sdk.attr.withArguments
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.chat_activity_chat_container.*
import org.greenrobot.eventbus.Subscribe

class ChatContainerActivity : ViewCacheActivity(), ChatHost, ChatLayout {

    /**
     * Last applied launch parameters, null before the first loadChat, so the first call always
     * builds a controller.
     */
    private var chatParams: ChatLauncher? = null
    /**
     * Assigned only inside the commit callback of onConversationChanged, and cleared when the chat
     * is rebuilt.
     */
    private var listFragment: ChatConversationFragment? = null
    private var controller: ChatController? = null

    override fun setupContent() {
        super.setupContent()
        loadChat()

        // Registered after the first loadChat, so the bus handlers see chatParams already set.
        EventBusHelper.register(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        loadChat()
    }

    // Rebuilds the chat screen only when the launch parameters differ from the current ones.
    private fun loadChat() {
        val params = ChatLauncher(intent.extras)
        if (chatParams == params) return

        chatParams = params

        clearToolbar()

        // The old fragment and controller are released before the new controller is created, so
        // two controllers never fill the same toolbar and containers.
        listFragment?.run {
            supportFragmentManager.beginTransaction().remove(this).commit()
        }
        listFragment = null
        controller?.onDestroy()
        controller = null

        controller = ChatControllerFactory.createChatController(this, this, params)
        // A controller that had its conversation at once has shown the list while it was being
        // created, before it was assigned above, so it gets the list here.
        listFragment?.let { controller?.setListController(it) }
    }

    private fun clearToolbar() {
        toolbar.menu.clear()
        toolbar.title = ""
        // Only views tagged with this id are removed, so the toolbar's own title and navigation
        // views stay.
        toolbar.children.filter { it.tag == R.id.chat_container_toolbar_custom_view }
            .forEach { toolbar.removeView(it) }

        layHeader.removeAllViews()
        layFloatingHeader.removeAllViews()
        layAction.removeAllViews()
    }

    override fun onConversationChanged(conversation: Conversation) {
        val listFragment = ChatConversationFragment().withArguments("chat_conversation" to conversation)
        // commitNow runs the transaction synchronously, so the runOnCommit block has stored and
        // handed over the fragment before this method returns. replace drops any list fragment
        // already in the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.layListContainer, listFragment, "Chat")
            .runOnCommit {
                this@ChatContainerActivity.listFragment = listFragment
                controller?.setListController(listFragment)
            }.commitNow()
    }

    override val context: BaseActivity
        get() = this

    override val hostPageName: String
        get() = currentPageName

    override val tintColor: Int
        get() = iconColor
    override val chatToolbar: Toolbar
        get() = toolbar
    override val headerContainer: FrameLayout
        get() = layHeader
    override val floatingHeaderContainer: FrameLayout
        get() = layFloatingHeader
    override val actionContainer: FrameLayout
        get() = layAction

    /**
     * Back is consumed when the controller reports ready or the list fragment asks to stay alive.
     * Only when neither holds does the activity close normally.
     */
    override fun onBackPressed() {
        if (controller?.isReady == true) return
        if (listFragment?.isKeepAlive == true) return
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)

        // The controller is not cleared here, since nothing uses it after destruction.
        controller?.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        controller?.onActivityResult(requestCode, resultCode, data)
    }

    override fun setupToolbar(toolbar: Toolbar) {
        toolbar.navigationIcon = DrawableUtils.getTintedDrawable(this, R.drawable.ic_navbar_back, iconColor)
        toolbar.setNavigationOnClickListener { finish() }
        Navigator.bindLongClickToMain(toolbar)
        toolbar.setTitleTextColor(iconColor)
        // Tapping the toolbar forwards to onToolbarTap with no callback.
        toolbar.setOnClickListener { onToolbarTap(null) }

        // The overflow popup theme follows night mode so the menu matches the dark or light
        // screen.
        toolbar.popupTheme =
            if (NightHelper.isNightMode(this)) R.style.ThemeOverlay_AppCompat_Dark else R.style.ThemeOverlay_AppCompat_Light

        StatusBarUtils.padToolbar(toolbar)
    }

    override fun initStatusBarState() {
        super.initStatusBarState()

        StatusBarUtils.setContentTopMargin(layHeader)
    }

    @Subscribe
    fun onEvent(event: ConversationHolder) {
        // A null chatParams makes the check false, so a conversation event only closes a screen
        // launched for the matching conversation.
        if (chatParams?.matches(event.conversation) == true) {
            finish()
        }
    }

    @Subscribe
    fun onEvent(event: ChatMessageHolder) {
        DialogUtil.showChatMessageReport(this, event.message)
    }

    @Subscribe
    fun onEvent(event: ChatMessageBox) {
        ChatSharer.shareMessage(this, event.message)
        // Each share through the bus is also recorded as a share_content click with the chat
        // method and content type.
        ServiceHub.statService.trackClickArgs(
            PageTrack.of("share_content", currentPageName)
                .addParams(mapOf("method" to AbsHelper.utmSourceFor("ToChat"), "content_type" to "CHAT_MESSAGE"))
        )
    }

    override fun getPageName(): String {
        // The page name comes from the controller's title and is empty when there is no controller
        // or no title.
        return controller?.title.orEmpty()
    }

    override fun getLayoutResId(): Int = R.layout.chat_activity_chat_container
}
