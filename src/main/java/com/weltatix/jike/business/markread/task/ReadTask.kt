/*
 * Pairs a deferred action with the read events it covers. Running the action marks the task
 * completed, which finishTask checks.
 */
package com.weltatix.jike.business.markread.task

import com.weltatix.jike.data.client.ReadEvent

class ReadTask(action: () -> Unit, readList: List<ReadEvent>) {
    val action: Runnable = Runnable {
        action()
        isCompleted = true
    }
    val readList = mutableListOf<ReadEvent>()
    var isCompleted = false

    init {
        this.readList.addAll(readList)
    }
}
