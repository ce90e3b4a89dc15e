package com.weltatix.jike.data.server.meta.topic

import com.weltatix.jike.data.client.ClientItem
import com.weltatix.jike.data.server.meta.type.TypeNeo

abstract class TrackedItemList<T : ClientItem> : TypeNeo() {
    @Transient var tracked: Boolean = false
    @Transient var startScrollTracked: Boolean = false
    @Transient var scrollLastTracked: Boolean = false

    abstract fun items(): List<T>

    override fun setPageName(source: String, current: String) {
        super.setPageName(source, current)
        items().forEach {
            it.setPageName(source, current)
        }
    }
}
