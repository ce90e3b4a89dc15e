/*
 * Routes the field's key listener and input connection through an EmojiEditTextHelper created on
 * first use, and passes the emoji limit to that helper. On construction it reads the limit from
 * the view's attributes. It then assigns the current key listener back to itself so the
 * setKeyListener override wraps the listener the superclass installed. Every getter and setter for
 * the limit delegates to the same helper instance.
 */
package com.weltatix.jike.core.click.view.emoji

import android.content.Context
import android.text.method.KeyListener
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.R
import androidx.appcompat.widget.AppCompatEditText

/**
 * An [AppCompatEditText] whose key listener and input connection are wrapped by an [EmojiEditTextHelper],
 * with the maximum emoji count read from the view's attributes.
 */
open class EmojiEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs) {

    /**
     * Ensures the attribute read and the key listener re-wrap run once per instance.
     */
    private var initialized = false

    private var emojiHelper: EmojiEditTextHelper? = null

    init {
        initEmojiSupport(attrs, R.attr.editTextStyle)
    }

    private fun initEmojiSupport(attrs: AttributeSet?, defStyleAttr: Int) {
        if (!initialized) {
            initialized = true
            val attributes = EmojiAttributes(this, attrs, defStyleAttr, 0)
            val maxEmojiCount = attributes.maxEmojiCount
            setMaxEmojiCount(maxEmojiCount)
            // Reading the listener from super and assigning it back sends it through the
            // overridden setKeyListener, so it is wrapped even though the superclass set it
            // unwrapped.
            keyListener = super.getKeyListener()
        }
    }

    override fun setKeyListener(listener: KeyListener?) {
        super.setKeyListener(if (listener != null) getEmojiEditTextHelper().wrapKeyListener(listener) else listener)
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val inputConnection = super.onCreateInputConnection(outAttrs)
        return getEmojiEditTextHelper().wrapInputConnection(inputConnection, outAttrs)
    }

    fun setMaxEmojiCount(maxEmojiCount: Int) {
        getEmojiEditTextHelper().setMaxEmojiCount(maxEmojiCount)
    }

    fun getMaxEmojiCount(): Int = getEmojiEditTextHelper().getMaxEmojiCount()

    /**
     * Built on demand rather than in a field initializer, because setKeyListener and
     * onCreateInputConnection may call this before the init block has run.
     */
    private fun getEmojiEditTextHelper(): EmojiEditTextHelper {
        if (emojiHelper == null)
            emojiHelper = EmojiEditTextHelper(this)
        return emojiHelper!!
    }
}
