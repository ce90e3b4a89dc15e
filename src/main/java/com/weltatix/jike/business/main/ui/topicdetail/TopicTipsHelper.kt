/*
 * Shows the one-off tip that points at a topic's post button. It is driven by page changes and by
 * a GuideShowCounter stored under a fixed key. The guards run before the counter is asked, so a
 * change that fails them does not count toward the counter's tally.
 */
package com.weltatix.jike.business.main.ui.topicdetail

import android.app.Activity
import android.view.ViewGroup
import com.weltatix.jike.business.guide.GuideShowCounter
import com.weltatix.jike.business.main.ui.topicdetail.widget.TopicFloatingActionView
import com.weltatix.jike.data.server.meta.topic.Topic
import com.weltatix.jike.widget.view.popuptip.PopupTipFactory

/**
 * Tips of the topic screen as the user pages through the topic's tabs.
 */
class TopicTipsHelper(
    private val activity: Activity,
    private val topic: Topic,
    private val floatingView: TopicFloatingActionView,
    private val actionButtonHelper: TopicActionButtonHelper,
    private val layContainer: ViewGroup
) {

    /**
     * [pages] counts from 1 for the first tab. The first time the user moves on to another tab
     * while posting is open, a tip points at the post button.
     */
    fun onPagesChanged(pages: Int) {
        // A page number below 2, or a disabled floating view, returns before the counter is
        // consulted.
        if (pages < 2 || floatingView.disabled) return
        // tryShow leaves it to GuideShowCounter whether onShow runs, and the count is kept under
        // getStorageKey.
        object : GuideShowCounter(activity) {
            override fun onShow() {
                PopupTipFactory.create(activity)
                        .setDuration(3000L)
                        .setContent("发布到「${topic.content}」")
                        .showOn(floatingView.postView)
            }

            /**
             * The same key serves every topic, so a tip shown on one topic counts toward all of
             * them.
             */
            override fun getStorageKey() = "topic_post_tip"
        }.tryShow()
    }
}
