/*
 * Shows a group conversation's intro in a text field and, when its membership is "OWNER", lets the
 * user save a new one. checkIntent reads the conversation from the intent, and setupContent, the
 * save path and the event handler all use it, so checkIntent must run first. A save passes through
 * applyNightMode's checks to requestUpdateIntro, which caches the server's returned conversation
 * and closes the page. A ConversationHolder event for the same conversation also closes it, so the
 * activity registers on the event bus in setupContent and unregisters in onDestroy.
 */
package com.weltatix.jike.business.chat.ui

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.jakewharton.rxbinding3.view.clicks
import com.jakewharton.rxbinding3.widget.textChanges
import com.weltatix.jike.business.chat.message.ChatManager
import com.weltatix.jike.business.chat.message.ConversationHolder
import com.weltatix.jike.core.toast.Toaster
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.global.bus.EventBusHelper
import com.weltatix.jike.helper.StatusBarUtils
import com.weltatix.jike.helper.bindLifecycle
import com.weltatix.jike.model.api.ConversationApi
import com.weltatix.jike.ui.activity.ViewCacheActivity
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.chat_activity_group_chat_introduce_detail.*
import org.greenrobot.eventbus.Subscribe

class GroupChatIntroduceDetailActivity : ViewCacheActivity() {
    private lateinit var conversation: Conversation

    override fun checkIntent(intent: Intent): Boolean {
        conversation = intent.getParcelableExtra("chat_conversation")
        return super.checkIntent(intent)
    }


    override fun setupContent() {
        super.setupContent()

        findViewById<EditText>(R.id.etContent).apply {
            setText(conversation.intro)
        }.run {
            // Only the exact value "OWNER" gets the editable mode; any other membership, null
            // included, falls to read-only.
            if ("OWNER" == conversation.membership) {
                setTitle("修改群简介")
                tvToolbarAction.setTextColor(this@GroupChatIntroduceDetailActivity.color(R.color.jike_text_dark_gray))

                tvToolbarAction.text = getString(R.string.save)

                tvToolbarAction.clicks().subscribe { applyNightMode() }

                // The label shows the current length, not what is left: with 12 characters typed
                // it reads 12. The first emission carries the intro set above, so the label is
                // filled as soon as the page opens.
                etContent.textChanges()
                        .subscribe({ tvRemainCount.text = it.length.toString() })
                // Puts the cursor after the preloaded intro so typing continues from its end.
                setSelection(this.length())
            } else {
                setTitle("查看群简介")
                tvToolbarAction.visibility = View.GONE
                tvTip.visibility = View.GONE
                tvRemainCount.visibility = View.GONE
                // Disabling the field is what keeps non-owners from editing; the toolbar action is
                // already hidden.
                this.isEnabled = false
            }

            this
        }

        EventBusHelper.register(this)

    }


    override fun onDestroy() {
        super.onDestroy()
        EventBusHelper.unregister(this)
    }

    override fun initStatusBarState() {
        super.initStatusBarState()

        StatusBarUtils.setContentTopMargin(findViewById(R.id.etContent))
    }

    override fun onKeyboardToggled(isShown: Boolean, offset: Int) {
        super.onKeyboardToggled(isShown, offset)
        findViewById<TextView>(R.id.tvTip).let {
            val lp = it.layoutParams as ViewGroup.MarginLayoutParams
            // Raises the tip above the keyboard by the reported offset and resets the margin to 0
            // when the keyboard hides.
            lp.bottomMargin = if (!isShown) 0 else offset
            it.layoutParams = lp
        }
    }

    override fun shouldShowVideoPlayer(): Boolean {
        return true
    }

    // Saves the edited intro after checking its length; unchanged text just closes the page.
    private fun applyNightMode() {
        val content = etContent.text.toString()
        // This check runs before the length checks, so an unchanged intro closes the page even if
        // it is under 10 characters.
        if (content == conversation.intro) {
            finish()
            return
        }

        // Both bounds are inclusive: 10 and 100 characters pass, while 9 or 101 show a toast and
        // leave the page open.
        if (content.length < 10) {
            Toaster.showText("群简介最少输入10个字符")
            return
        }
        if (content.length > 100) {
            Toaster.showText("群简介最多输入100个字符")
            return
        }
        requestUpdateIntro(content)
    }

    private fun requestUpdateIntro(content: String) {
        // The request is bound to this activity's lifecycle, and the returned conversation
        // replaces the cached copy before the page closes.
        ConversationApi.editConversationIntro(this.conversation, content).bindLifecycle(this).subscribe {
            ChatManager.conversationCache.putConversation(it)
            finish()
        }
    }


    override fun getPageName() = "GROUP_CONVERSATION_INTRO"

    override fun getLayoutResId() = R.layout.chat_activity_group_chat_introduce_detail

    @Subscribe
    fun onEvent(event: ConversationHolder) {
        // Relies on Conversation equality, so an event for the conversation being edited closes
        // this page.
        if (this.conversation == event.conversation) {
            finish()
        }
    }

}
