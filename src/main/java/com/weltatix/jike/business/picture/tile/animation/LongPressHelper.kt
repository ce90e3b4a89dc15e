/*
 * Posts a delayed message on a Handler, so that once the system long-press timeout passes without
 * cancelLongPress, the current listener is called with the tile view and long-press haptic
 * feedback follows.
 */
package com.weltatix.jike.business.picture.tile.animation

import android.os.Handler
import android.os.Message
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.ViewConfiguration

class LongPressHelper(tileView: View) {

    private val handler = Handler(Handler.Callback { msg ->
        if (msg.what == MSG_LONG_PRESS) {
            // With no listener set, the message is still consumed and nothing happens.
            longClickListener?.run {
                onLongClick(tileView)
                tileView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
            }
        }

        true
    })
    private var longClickListener: View.OnLongClickListener? = null

    fun scheduleLongPress() {
        handler.sendEmptyMessageDelayed(MSG_LONG_PRESS, ViewConfiguration.getLongPressTimeout().toLong())
    }

    fun cancelLongPress() {
        handler.removeMessages(MSG_LONG_PRESS)
    }

    fun setLongClickListener(l: View.OnLongClickListener?) {
        longClickListener = l
    }

    companion object {
        const val MSG_LONG_PRESS = 1
    }
}
