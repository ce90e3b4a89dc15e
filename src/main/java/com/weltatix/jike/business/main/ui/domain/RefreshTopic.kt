/*
 * Builds the refresh header row of the subscribed topics section as a Topic subclass. Every
 * instance passes the same string to Topic; only the callback differs.
 */
package com.weltatix.jike.business.main.ui.domain

import com.weltatix.jike.core.scaffold.adapter.InsertTypeProvider
import com.weltatix.jike.data.server.meta.topic.Topic

/**
 * Header row of the subscribed topics section; [refreshCallback] reloads that section (e.g. after
 * the sort order changed). All of them are equal, see [instance].
 */
class RefreshTopic(val refreshCallback: () -> Unit) : Topic("RefreshTopic"), InsertTypeProvider {
    override fun insertType() = 3

    companion object {
        /**
         * The callback of instance is empty, so calling refreshCallback on it does nothing. A row
         * that should reload needs its own RefreshTopic.
         */
        @JvmField
        val instance = RefreshTopic {}
    }
}
