/*
 * Keeps the soft keyboard and an emoji panel sharing the space below a chat input row. A
 * KeyboardObserver calls invoke with the keyboard state and margin; invoke saves the height to
 * SharedPreferences, hides the panel when the keyboard opens, shows it when the keyboard closes
 * while showPanel is set, and lifts the input row by the margin. The sticker button flips
 * showPanel, which also swaps its icon, then hides or shows the keyboard. onPanelToggle gets true
 * when the keyboard opens and false when the panel is revealed.
 */
package com.weltatix.jike.business.chat.ui

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.jakewharton.rxbinding2.view.clicks
import com.weltatix.jike.AppResources
import com.weltatix.jike.business.chat.ui.widget.ChatEditText
import com.weltatix.jike.business.chat.ui.widget.ChatInputLayout
import com.weltatix.jike.business.chat.ui.widget.ChatPanelLayout
import com.weltatix.jike.core.util.KeyboardUtil
import com.weltatix.jike.view.keyboard.KeyboardObserver
import com.weltatix.jike.view.widget.GradualRelativeLayout
import io.belvinor.jellow.R
import kotlin.properties.Delegates

/**
 * Implements (Boolean, Int) -> Unit so the controller itself can be registered as the keyboard
 * toggle listener in init.
 */
class ChatInputController(
    activity: Activity,

    private val inputLayout: ChatInputLayout,
    private val panelLayout: ChatPanelLayout,

    private val onPanelToggle: ((Boolean) -> Unit)?
) : (Boolean, Int) -> Unit {
    // 上一次键盘高度
    private var keyboardHeight: Int = 0
    /**
     * Created on the first read of _keyboardHeight; NONE mode adds no locking around that
     * creation.
     */
    private val sp: SharedPreferences by lazy(LazyThreadSafetyMode.NONE) {
        activity.getSharedPreferences("chat.keyboard", Context.MODE_PRIVATE)
    }

    private val keyboardWatcher: KeyboardObserver = KeyboardObserver(activity)

    private val sendStickerLayout = inputLayout.findViewById<GradualRelativeLayout>(AppResources.ViewIds.laySendSticker)
    private val stickerIcon = sendStickerLayout.findViewById<ImageView>(AppResources.ViewIds.ivSendSticker)

    private val inputView = inputLayout.findViewById<ChatEditText>(AppResources.ViewIds.etInput)

    /**
     * The callback runs on every assignment, even to the same value: the keyboard icon is shown
     * while the panel is requested, the emoji icon otherwise.
     */
    private var showPanel: Boolean by Delegates.observable(false) { _, _, show ->
        stickerIcon.setImageResource(if (show) {
            R.drawable.ic_chat_keyboard
        } else {
            R.drawable.ic_chat_emoji
        })
    }

    init {
        // 视窗监听
        keyboardWatcher.addKeyboardToggleListener(this)

        // 初始化键盘高度
        if (_keyboardHeight > 0) {
            // Sizes the panel to the last saved keyboard height so it fills the same space; with
            // nothing saved (0) the layout's own height is kept.
            panelLayout.layoutParams = panelLayout.layoutParams.apply { height = _keyboardHeight }
        }

        sendStickerLayout.clicks().subscribe {
            showPanel = !showPanel

            if (showPanel) {
                // With the keyboard up, only hide it; the panel appears later in invoke, when the
                // observer reports the keyboard closed while showPanel is true.
                if (keyboardWatcher.isKeyboardShown) {
                    hideKeyboard(inputView)
                } else {
                    // The keyboard is already closed, so no observer callback will come; show the
                    // panel here.
                    panelLayout.visibility = View.VISIBLE
                    notifyPanelHidden()
                }
            } else {
                showKeyboard(inputView)
            }
        }
    }

    fun onBackPressed(): Boolean {
        return handleBackPressed()
    }

    fun dismissKeyboard() {
        // Only unregisters the layout listener, after which invoke stops receiving keyboard
        // updates.
        keyboardWatcher.unregisterLayoutListener()
    }

    /**
     * 处理键盘
     *
     * @param keyboardShown 键盘是否显示
     * @param bottomMargin  底部边距，键盘高度
     */
    override fun invoke(keyboardShown: Boolean, bottomMargin: Int) {
        // A zero margin means the keyboard is closed, so the saved height is kept: opening at 800
        // saves 800, and closing with 0 leaves 800.
        if (bottomMargin > 0) {
            _keyboardHeight = bottomMargin
        }

        if (keyboardShown) {
            panelLayout.visibility = View.GONE
            showPanel = false

            notifyPanelShown()
        } else {
            if (showPanel) {
                // Resizes the panel only when a height is saved and it differs from the current
                // one.
                if (_keyboardHeight > 0 && panelLayout.layoutParams.height != _keyboardHeight) {
                    panelLayout.layoutParams.height = _keyboardHeight
                }
                panelLayout.visibility = View.VISIBLE

                notifyPanelHidden()
            }
        }

        // The input row's bottom margin follows the keyboard margin, so it rides above the
        // keyboard and drops back to 0 when it closes.
        val params = inputLayout.layoutParams as ViewGroup.MarginLayoutParams
        params.bottomMargin = bottomMargin
        inputLayout.layoutParams = params
    }

    // 键盘高度
    private var _keyboardHeight: Int
        get() = sp.getInt("chat.keyboard.height", 0)
        set(h) {
            keyboardHeight = h
            // The getter reads the preference back on every access; apply writes it without
            // blocking.
            sp.edit().putInt("chat.keyboard.height", h).apply()
        }


    private fun notifyPanelHidden() {
        onPanelToggle?.invoke(false)
    }

    private fun notifyPanelShown() {
        onPanelToggle?.invoke(true)
    }

    // 处理返回键，false - 不会自己动由外部处理
    private fun handleBackPressed(): Boolean {
        // Back presses close the keyboard first, then the panel; false means neither was open and
        // the caller should handle the press.
        if (keyboardWatcher.isKeyboardShown) {
            hideKeyboard(inputView)
            return true
        }

        if (showPanel) {
            panelLayout.visibility = View.GONE
            showPanel = false
            return true
        }

        return false
    }


    companion object {
        fun showKeyboard(view: View) {
            KeyboardUtil.showKeyboard(view)
        }

        fun hideKeyboard(view: View) {
            KeyboardUtil.hideKeyboard(view)
        }
    }
}
