package com.weltatix.jike.business.main.ui.topicdetail

import android.app.Activity
import android.view.ViewGroup
import com.weltatix.jike.business.main.ui.topicdetail.widget.TopicFloatingActionView
import com.weltatix.jike.data.server.meta.topic.Topic

/**
 * Decides what the topic screen offers as the user pages through the topic's tabs.
 */
class TopicTipsHelper(
    private val activity: Activity,
    private val topic: Topic,
    private val floatingView: TopicFloatingActionView,
    private val actionButtonHelper: TopicActionButtonHelper,
    private val layContainer: ViewGroup
) {

    /**
     * [pages] counts from 1 for the first tab. From the second tab on, the action bar offers
     * subscribing (when the topic is not subscribed yet) in place of search.
     */
    fun onPagesChanged(pages: Int) {
        actionButtonHelper.canShowSubscribe = pages > 1
    }
}
