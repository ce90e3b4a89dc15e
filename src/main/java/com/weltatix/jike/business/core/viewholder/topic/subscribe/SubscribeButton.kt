/*
 * Abstracts the subscribe control that TopicSubscriber drives: its clicks, enabled state and
 * context, and the subscriber count shown for a topic.
 */
package com.weltatix.jike.business.core.viewholder.topic.subscribe

import android.content.Context
import com.weltatix.jike.data.server.meta.topic.Topic
import io.reactivex.Observable

interface SubscribeButton {
    fun setSubscribeEnabled(enabled: Boolean)
    fun getContext(): Context
    fun clicks(): Observable<Any>
    fun getSubscribeCount(topic: Topic): Long
    fun updateSubscribeCount(topic: Topic, count: Long)
}
