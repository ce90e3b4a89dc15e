/*
 * Builds the counter header row of the pinned topics section as a Topic subclass, so it can sit in
 * a topic list. Every instance passes the same string to Topic.
 */
package com.weltatix.jike.business.main.ui.domain

import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
import com.weltatix.jike.data.server.meta.topic.Topic

/**
 * Header row of the pinned topics section: shows count/limit; enabled (empty hint shown) while the
 * section holds no topic. All headers of this kind are equal, so [instance] finds the one in a list.
 */
class CounterTopic : Topic("CounterTopic"), InsertTypeProvider {
    var count: Int = 0
    var limit: Int = 0
    var enabled: Boolean = false

    companion object {
        @JvmField
        val instance = CounterTopic()
    }
}
