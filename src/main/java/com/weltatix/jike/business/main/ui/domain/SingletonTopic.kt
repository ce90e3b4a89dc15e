/*
 * Builds the header row of the created topics section as a Topic subclass, with one shared
 * instance.
 */
package com.weltatix.jike.business.main.ui.domain

import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
import com.weltatix.jike.data.server.meta.topic.Topic

/**
 * Header row of the created (custom) topics section; all of them are equal, see [instance].
 */
class SingletonTopic : Topic("SingletonTopic"), InsertTypeProvider {
    /**
     * Returns 1, which differs from the 2 of FeedTopic and the 3 of RefreshTopic.
     */
    override fun insertType() = 1

    companion object {
        @JvmField
        val instance = SingletonTopic()
    }
}
