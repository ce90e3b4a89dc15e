/*
 * An EmojiEditText that may reroute a paste to the plain-text paste action before running any
 * context menu item.
 */
package com.weltatix.jike.core.click.view

import android.content.Context
import android.util.AttributeSet
import com.weltatix.jike.core.click.view.emoji.EmojiEditText
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.DeviceUtil

/**
 * Edit text whose context menu actions report and swallow IndexOutOfBoundsException.
 */
open class PasteSafeEditText : EmojiEditText {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun onTextContextMenuItem(id: Int): Boolean {
        // Only the plain paste id is swapped, and only when DeviceUtil.shouldPasteAsPlainText() is
        // true; other ids pass unchanged.
        val pid = if (id == android.R.id.paste && DeviceUtil.shouldPasteAsPlainText()) {
            android.R.id.pasteAsPlainText
        } else {
            id
        }
        return try {
            super.onTextContextMenuItem(pid)
        } catch (e: IndexOutOfBoundsException) {
            Logger.get().report(e)
            // True tells the caller the item was handled even though it failed.
            true
        }
    }
}
