/*
 * Adapts a TopicSubscribeTextView to SubscribeView by mapping the subscribed state onto its joined
 * state and returning the text view itself as the view.
 */
package com.weltatix.jike.business.core.viewholder.topic.subscribe

import android.view.View
import com.weltatix.jike.widget.view.TopicSubscribeTextView

class TopicSubscribeViewAdapter(val subscribeTextView: TopicSubscribeTextView) : SubscribeView {
    override fun view(): View {
        return subscribeTextView
    }

    override fun setSubscribed(subscribed: Boolean, animated: Boolean) {
        subscribeTextView.setJoined(subscribed, animated)
    }
}
