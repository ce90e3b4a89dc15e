/*
 * Shows a message's send state as nothing, a loading spinner or a tappable error icon, chosen
 * through setStatus.
 */
package com.weltatix.jike.business.chat.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.jakewharton.rxbinding3.view.clicks
import com.weltatix.jike.core.click.view.NightFrameLayout
import io.belvinor.jellow.R
import kotlinx.android.synthetic.main.chat_layout_message_status_indicator.view.*

class MessageStatusIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : NightFrameLayout(context, attrs, defStyleAttr) {

    var onRetry: (() -> Unit)? = null

    init {
        View.inflate(context, R.layout.chat_layout_message_status_indicator, this)
        ivStatus.clicks().subscribe {
            // Only the error state shows ivStatus, so retry taps come from there, and with onRetry
            // null a tap does nothing.
            onRetry?.invoke()
        }
    }

    /**
     * 0: 隐藏
     * 1: loading
     * -1: error
     */
    fun setStatus(status: Int) {
        // Any status other than 0, 1 or -1 matches no branch and leaves both views as they were.
        when (status) {
            0 -> {
                pbLoading.visibility = View.GONE
                ivStatus.visibility = View.GONE
            }
            1 -> {
                pbLoading.visibility = View.VISIBLE
                ivStatus.visibility = View.GONE
            }
            -1 -> {
                pbLoading.visibility = View.GONE
                ivStatus.visibility = View.VISIBLE
            }
        }
    }
}
