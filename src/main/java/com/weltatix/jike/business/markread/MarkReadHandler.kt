/*
 * Turns items shown in a host into read events, all sent through one shared ReadBatcher. markRead
 * starts events for trackable items and posts a ReadTask that queues them after the configured
 * duration threshold. finishTask either queues matching end events if that action already ran, or
 * posts the action at once. queueRead records a start and end pair right away, without a host.
 */
package com.weltatix.jike.business.markread

import com.weltatix.jike.business.markread.task.ReadTask
import com.weltatix.jike.data.client.ReadEvent
import com.weltatix.jike.data.client.ability.ReadTrackItem
import com.weltatix.jike.global.DcConfigManager

class MarkReadHandler private constructor() {
    private val readBatcher = ReadBatcher()

    fun markRead(host: ReadHost, data: Any?) {
        data?.also { markRead(host, listOf(it)) }
    }

    fun markRead(host: ReadHost, dataList: List<Any?>) {

        // Entries that are not ReadTrackItem are dropped; if none remain, list is null and nothing
        // is posted or stored.
        val list = dataList.mapNotNull { it as? ReadTrackItem }
                .map { ReadEvent.start(it) }
                .takeIf {
                    it.isNotEmpty()
                }
        list?.also {
            // The task keeps the same start events it will queue, so finishTask can build the end
            // events from readList.
            val task = ReadTask({ readBatcher.enqueueAll(it) }, it)
            host.postActionDelayed(task.action, DcConfigManager.getManifest().base.readStatus.durationThreshold)
            host.setTask(task)
        }
    }

    fun finishTask(host: ReadHost) {
        val task = host.getTask() as? ReadTask ?: return
        // isCompleted turns true only after the delayed action has queued the start events; only
        // then are end events added.
        if (task.isCompleted) {
            val list = ReadEvent.endAll(task.readList)
            readBatcher.enqueueAll(list)
        } else {
            host.postAction(task.action)
        }
        // Cleared in both branches, so a second finishTask call returns early at the cast.
        host.clearTask()
    }

    fun queueRead(data: Any?) {
        (data as? ReadTrackItem)?.let { ReadEvent.start(it) }?.also {
            val list = listOf(it, ReadEvent.end(it))
            readBatcher.enqueueAll(list)
        }
    }

    companion object {
        /**
         * One shared instance, created on first access.
         */
        val lazyInstance: MarkReadHandler by lazy { MarkReadHandler() }
    }
}
