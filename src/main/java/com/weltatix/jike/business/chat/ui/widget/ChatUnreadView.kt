/*
 * Turns an unread count into badge text and visibility. Zero or a negative count hides the badge,
 * 1 to 99 show the number, and anything above 99, such as 150, shows 99+.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * The unread-count badge of a conversation row: hidden at zero, "99+" above 99.
 */
class ChatUnreadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setUnreadCount(count: Int) {
        visibility = if (count > 0) View.VISIBLE else View.GONE
        text = if (count > 99) "99+" else count.toString()
    }
}
