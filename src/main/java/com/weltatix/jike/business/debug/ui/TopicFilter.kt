package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.data.server.meta.topic.Topic
import io.reactivex.functions.Predicate

/**
 * Keeps a topic only if it is official (when officialOnly is set) and not already at followState,
 * so topics already at the target are skipped.
 */
class TopicFilter(private val officialOnly: Boolean, private val followState: Int) : Predicate<Topic> {
    override fun test(t: Topic): Boolean {
        return handle(t)
    }

    private fun handle(topic: Topic): Boolean {
        return (!officialOnly || topic.isOfficialTopic)
                && topic.subscribedStatusRawValue != followState
    }
}
