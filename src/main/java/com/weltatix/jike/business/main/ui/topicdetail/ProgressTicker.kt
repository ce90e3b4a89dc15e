/*
 * Writes a topic's subscribe state into a text view, as the text and as the selected flag.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.widget.TextView
import com.weltatix.jike.data.server.meta.topic.Topic

/**
 * Shows a topic's subscribe status on the header's status text ("已加入" or "加入"); a change is
 * faded in when [bind] animates.
 */
class ProgressTicker(private val view: TextView) {

    fun bind(topic: Topic, animate: Boolean = true) {
        val text = if (topic.isSubscribed) "已加入" else "加入"
        view.isSelected = topic.isSubscribed
        // Fades only when the text really changes. Binding the same state twice sets it without a
        // new fade, and animate false always skips the fade.
        if (animate && view.text?.toString() != text) {
            // Starts fully transparent so the new text fades from 0 to 1 over 200 ms.
            view.alpha = 0f
            view.text = text
            view.animate().alpha(1f).setDuration(200).start()
        } else {
            view.text = text
        }
    }
}
