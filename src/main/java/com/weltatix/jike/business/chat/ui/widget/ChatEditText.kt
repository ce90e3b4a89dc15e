/*
 * A chat input field that keeps @-mentions as spans. Typing a single '@' fires
 * mentionTriggerCallback, and insertMention writes "@name " covered by a MentionSpan. The spans
 * then supply the mentioned usernames and the mention-all flag. Spans whose text was edited are
 * dropped after every change, and pressing delete right after a mention removes the whole mention.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import com.weltatix.jike.business.chat.message.ChatDebugHelper
import com.weltatix.jike.business.search.ui.startpage.mention.AllMembersUser
import com.weltatix.jike.core.click.view.PasteSafeEditText
import com.weltatix.jike.core.lifecycle.SimpleTextWatcher
import com.weltatix.jike.data.server.meta.user.User

class ChatEditText(context: Context, attrs: AttributeSet?) : PasteSafeEditText(context, attrs) {

    var mentionTriggerCallback: ((ChatEditText) -> Unit)? = null

    private val textWatcher = object : SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // count == 1 limits the trigger to a single inserted character, and s[start] is that
            // character.
            if ((count == 1) && (s?.get(start) == '@')) {
                mentionTriggerCallback?.invoke(this@ChatEditText)
            }

            removeStaleMentions()
        }
    }

    private val keyListener = View.OnKeyListener { _, keyCode, event ->
        if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.action == KeyEvent.ACTION_DOWN)) {
            val mention = (text as Spanned).getSpans(0, text.length, MentionSpan::class.java)
                    .firstOrNull {
                        text.getSpanEnd(it) == selectionEnd
                    }

            mention?.let {
                text.delete(text.getSpanStart(it), text.getSpanEnd(it))
                // Returning true consumes the key, so the normal one-character delete does not
                // also run. Returning false lets that delete through.
                true
            } ?: false
        } else {
            false
        }
    }

    init {
        initListeners(attrs)
    }

    private fun initListeners(attrs: AttributeSet?) {
        addTextChangedListener(textWatcher)
        setOnKeyListener(keyListener)
    }

    override fun getText(): Editable {
        // Asserted non-null so the rest of the class can use the Editable directly.
        return super.getText()!!
    }

    // 删除无效的 mention。 例如 mention 后的文本的部分被删去，就删去 mention
    private fun removeStaleMentions() {
        val text = text
        val mentions = text.getSpans(0, text.length, MentionSpan::class.java)
        mentions.forEach { mention ->
            val start = text.getSpanStart(mention)
            val end = text.getSpanEnd(mention)
            if (!isMentionValid(mention, start, end)) {
                text.removeSpan(mention)
            }
        }
    }

    private fun isMentionValid(mention: MentionSpan, start: Int, end: Int) =
            start >= 0 &&
                    end <= text.length &&
                    mention.mentionText == text.subSequence(start, end).toString()

    private fun getMentionedUsers() =
            (text as Spanned).getSpans(0, text.length, MentionSpan::class.java).map { it.user }

    /**
     * AllMembersUser is excluded here and reported separately by getHasMentionedAll.
     */
    fun getMentionedUsernames() =
            getMentionedUsers().filter { it != AllMembersUser }.map { it.username }

    fun getHasMentionedAll() = getMentionedUsers().contains(AllMembersUser)

    fun insertMention(user: User) {
        val text = text
        val start = selectionStart
        // If any '@' occurs before the cursor, the one character just before the cursor is deleted
        // before the mention is written.
        if (getText().subSequence(0, start).toString().contains('@')) {
            getText().delete(start - 1, start)
        }
        val mentionSpan = MentionSpan(user)
        val writeAt = selectionStart

        // Matches mentionText's length: '@' plus the screen name plus a space. For "Ann" written
        // at 4, end is 9, covering "@Ann ".
        val end = writeAt + user.screenName().length + 2
        text.insert(writeAt, mentionSpan.mentionText)
        text.setSpan(mentionSpan, writeAt, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Marks a mentioned user in the text; the background is only highlighted in chat debug mode.
     */
    private class MentionSpan(val user: User) :
        BackgroundColorSpan(if (ChatDebugHelper.isDebugChatInfoEnabled()) Color.parseColor("#3300ff00") else Color.TRANSPARENT) {

        val mentionText = "@${user.screenName()} "
    }

    companion object
}
