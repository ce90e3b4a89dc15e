/*
 * Applies a subscribe change to the view with animation and returns the count shifted by one, so
 * true with 10 gives 11. The optional label animates upward only when the count rose.
 */
package com.weltatix.jike.business.core.viewholder.topic.subscribe

import com.weltatix.jike.helper.CountFormatter
import com.weltatix.jike.widget.view.poptext.PopTextView

class SubscribeCountUpdater(val subscribeView: SubscribeView) {
    var popText: PopTextView? = null

    fun updateCount(subscribed: Boolean, originCount: Long): Long {
        subscribeView.setSubscribed(subscribed, true)
        val newCount = originCount + if (subscribed) 1 else -1
        popText?.setTextAnimated(CountFormatter.formatCappedCount(newCount), newCount > originCount)
        return newCount
    }
}
