/*
 * Collects chat text and hands it out through callbacks. The send button passes the text together
 * with the mentioned usernames and the mention-all flag taken from ChatEditText, and the picture
 * button calls its own callback. A text watcher keeps the send button enabled only while the field
 * holds non-blank text. insertText, deleteLastChar, setContent and clearInput let callers edit the
 * field, and getContent reads it back.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.weltatix.jike.core.lifecycle.SimpleTextWatcher
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

/**
 * The text input bar of a chat: picture button, text field with mentions, sticker toggle and send
 * button.
 */
class ChatInputLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val ivSendPicture: ImageView
    private val etInput: ChatEditText
    private val tvSend: TextView

    private var onSendText: ((String, List<String>, Boolean) -> Unit)? = null
    private var onSendPicture: (() -> Unit)? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(context.color(R.color.jike_background_white))
        View.inflate(context, R.layout.chat_layout_input, this)
        ivSendPicture = findViewById(R.id.ivSendPicture)
        etInput = findViewById(R.id.etInput)
        tvSend = findViewById(R.id.tvSend)
        // The watcher only runs on changes, so the button has to start disabled for the empty
        // field.
        tvSend.isEnabled = false
        etInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Blank text cannot be sent.
                tvSend.isEnabled = !s.isNullOrBlank()
            }
        })
        tvSend.setOnClickListener {
            val text = getContent()
            // Blankness is checked again at tap time, and nothing is sent when no callback is set.
            if (text.isNotBlank()) {
                onSendText?.invoke(text, etInput.getMentionedUsernames(), etInput.getHasMentionedAll())
            }
        }
        ivSendPicture.setOnClickListener { onSendPicture?.invoke() }
    }

    fun setSendPictureEnable(enable: Boolean) {
        ivSendPicture.visibility = if (enable) View.VISIBLE else View.GONE
    }

    fun setOnSendText(action: (text: String, mentionUsernames: List<String>, mentionAll: Boolean) -> Unit) {
        onSendText = action
    }

    fun setOnSendPicture(action: () -> Unit) {
        onSendPicture = action
    }

    fun clearInput() {
        etInput.text.clear()
    }

    /**
     * Inserts the text at the cursor, replacing any selection.
     */
    fun insertText(text: String) {
        // selectionStart and selectionEnd are -1 when the field has no selection, hence the clamp
        // to 0. min and max handle a selection dragged backwards: start 5 and end 2 replace the
        // range 2..5.
        val start = etInput.selectionStart.coerceAtLeast(0)
        val end = etInput.selectionEnd.coerceAtLeast(0)
        etInput.text.replace(minOf(start, end), maxOf(start, end), text)
    }

    /**
     * Deletes the code point before the cursor, so an emoji is removed whole.
     */
    fun deleteLastChar() {
        // The deletion ends at the selection start, so with text selected the code point before
        // the selection is removed, not the selection itself.
        val end = etInput.selectionStart
        if (end <= 0) return
        // Example: a letter followed by a surrogate pair at indices 1 and 2, with the cursor at 3,
        // gives start 1, and both chars of the pair are deleted.
        val start = Character.offsetByCodePoints(etInput.text, end, -1)
        etInput.text.delete(start, end)
    }

    fun setContent(content: String) {
        etInput.setText(content)
        // Puts the cursor at the end of the new text.
        etInput.setSelection(etInput.text.length)
    }

    fun getContent(): String = etInput.text.toString()
}
