/*
 * Ties the chat input bar and the emoji/sticker panel to a ChatInputListener. Text, stickers and a
 * picked picture go out only after the onBeforeSendMessage Single succeeds, while emoji and delete
 * just edit the input. Construction wires the callbacks, builds a ChatInputController, restores
 * the draft and registers on the event bus. onDestroy reverses this and saves the current input as
 * the draft.
 */
package com.weltatix.jike.business.chat.ui

import android.app.Activity
import android.content.Intent
import com.weltatix.jike.business.chat.message.ChatManager
import com.weltatix.jike.business.chat.message.ConversationCarrier
import com.weltatix.jike.business.chat.ui.widget.ChatEditText
import com.weltatix.jike.business.chat.ui.widget.ChatInputLayout
import com.weltatix.jike.business.chat.ui.widget.ChatPanelLayout
import com.weltatix.jike.business.chat.view.ChatController
import com.weltatix.jike.business.chat.view.ChatHost
import com.weltatix.jike.business.chat.view.ChatInputListener
import com.weltatix.jike.business.picture.model.PictureChoice
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.chat.Conversation
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.jellow.R
import io.reactivex.Single
import io.reactivex.rxkotlin.subscribeBy
import org.greenrobot.eventbus.Subscribe

class ChatInputPresenter(
        private val containerController: ChatHost,
        private val controller: ChatInputListener,
        private var conversation: Conversation,
        val inputLayout: ChatInputLayout,
        panelLayout: ChatPanelLayout,
        private val onBeforeSendMessage: () -> Single<out Any>
) : ChatController {

    private val inputPanelController: ChatInputController

    init {
        with(inputLayout) {
            setSendPictureEnable(true)
            // Input is cleared only after sending, so a failed pre-send check keeps the typed
            // text.
            setOnSendText { text, users, mentions ->
                sendAfterConfirm {
                    controller.sendTextWithMentions(text, users, mentions)
                    clearInput()
                }
            }
            setOnSendPicture {
                val option = PictureChoice.create(ResUtil.getString(R.string.action_send), null, 1)
                option.visible = false
                // The pick comes back through onActivityResult.
                Navigator.openCameraPick(contextActivity, option)
            }
        }

        with(panelLayout) {
            // Emoji only edit the text, while stickers are sent at once through the same confirm
            // gate as text.
            setOnSendEmoji { inputLayout.insertText(it) }
            setOnSendSticker {
                sendAfterConfirm {
                    controller.sendSticker(it)
                }
            }
            setOnDelete { inputLayout.deleteLastChar() }
        }

        // Each callback resets the listener's input state, and focus returns to etInput only when
        // the flag is false.
        inputPanelController = ChatInputController(contextActivity, inputLayout, panelLayout) {
            controller.onInputCleared()
            if (!it) {
                inputLayout.findViewById<ChatEditText>(R.id.etInput)
                        .requestFocus()
            }
        }

        // Restores the draft that onDestroy saved for this conversation.
        inputLayout.setContent(ChatManager.sessionCache.takeDraft(conversation))
        controller.runWhenReady { inputPanelController.onBackPressed() }

        EventBusHelper.register(this)
    }

    private val contextActivity: Activity
        get() = ContextUtils.getActivity(containerController.context)

    /**
     * onInputCleared runs before the check starts. The action runs only on success, and an error
     * sends nothing.
     */
    private fun sendAfterConfirm(action: () -> Unit) {
        controller.onInputCleared()
        onBeforeSendMessage().subscribeBy(onSuccess = { action() }, onError = {})
    }

    override val isReady: Boolean
        get() = inputPanelController.onBackPressed()

    /**
     * Only request code 2 with RESULT_OK and non-null data is handled. Just the first
     * mediaPickList path is sent, and an empty or missing list sends nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2 ->
                if (resultCode == Activity.RESULT_OK && data != null) {
                    data.getStringArrayListExtra("mediaPickList")?.firstOrNull()?.let {
                        sendAfterConfirm {
                            controller.sendPicture(it)
                        }
                    }
                }
        }
    }

    override fun onDestroy() {
        EventBusHelper.unregister(this)
        inputPanelController.dismissKeyboard()
        ChatManager.sessionCache.saveDraft(conversation, inputLayout.getContent())
    }

    @Subscribe
    fun onEvent(event: ConversationCarrier) {
        // A matching event swaps in its own instance, so onDestroy saves the draft under the
        // newest one.
        if (event.conversation == conversation) {
            conversation = event.conversation
        }
    }
}
