/*
 * Binds a page's readable item to the mark-read handler through an activity-backed task host. A
 * registration requested before the item is known is deferred until setReadable supplies it, and
 * unregistering finishes the host's task.
 */
package com.weltatix.jike.business.comment.ui.presenter

import com.weltatix.jike.business.markread.MarkReadHandler
import com.weltatix.jike.data.client.ability.ReadTrackItem
import com.weltatix.jike.ui.activity.RgGenericActivity

class ReadableBinder(activity: RgGenericActivity<*>) {
    private val listener = ActivityTaskHost(activity)

    // if item is not set, we postpone registration
    private var readable: ReadTrackItem? = null
    private var pendingRegister = false

    fun setReadable(readable: ReadTrackItem) {
        this.readable = readable
        if (pendingRegister) {
            MarkReadHandler.lazyInstance.markRead(listener, readable)
            pendingRegister = false
        }
    }

    fun registerReadable() {
        // Records whether registration must wait for setReadable.
        pendingRegister = readable === null
        if (!pendingRegister) {
            MarkReadHandler.lazyInstance.markRead(listener, readable!!)
        }
    }

    fun unregisterReadable() {
        MarkReadHandler.lazyInstance.finishTask(listener)
    }
}
