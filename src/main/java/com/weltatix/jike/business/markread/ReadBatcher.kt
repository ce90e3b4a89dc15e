/*
 * Collects read events and sends them to ReadTrackApi in batches. Each enqueue either flushes at
 * once when MAX_BATCH_SIZE events are pending or arms one delayed flush on the Handler of the
 * thread that built it. If a batch fails, its events are queued again, but only while their
 * version count is positive.
 */
package com.weltatix.jike.business.markread

import android.os.Handler
import com.weltatix.jike.data.client.ReadEvent
import com.weltatix.jike.model.api.ReadTrackApi
import io.reactivex.functions.Consumer

class ReadBatcher {
    private val handler = Handler()
    private var pendingFlush: Runnable? = null
    private val pending = mutableListOf<ReadEvent>()
    private val flushTask = Runnable { flush() }

    fun enqueueAll(readList: List<ReadEvent>) {
        readList.forEach { enqueue(it) }
    }

    private fun enqueue(readEvent: ReadEvent) {
        pending.add(readEvent)
        // Example: the 25th pending event flushes at once, and the scheduleFlush after it finds
        // pending empty and arms nothing.
        if (pending.size >= MAX_BATCH_SIZE) {
            flush()
        }
        scheduleFlush()
    }

    private fun flush() {
        cancelScheduledFlush()
        // Works on a copy and clears pending, so events that retries add again start a fresh
        // round.
        val list = pending.takeIf { it.isNotEmpty() } ?: return
        list.toMutableList().also {
            list.clear()
        }.apply {
            // Sends the pending reads in batches of at most MAX_BATCH_SIZE
            while (isNotEmpty()) {
                // Example: 60 pending events go out as batches of 25, 25 and 10.
                val subList = subList(0, MAX_BATCH_SIZE.coerceAtMost(size))
                val batchList = subList.toList().also { removeAll(it) }
                // The empty error callback swallows failures; retries happen only through
                // doOnError.
                ReadTrackApi.trackMarkRead(batchList)
                        .doOnError(RetryHandler(batchList))
                        .subscribe({ }, { })
            }
        }
    }

    private fun scheduleFlush() {
        // pendingFlush stops a second delayed flush from being posted while one is armed. The 500
        // ms window therefore starts at the first event after a flush, not at the latest one.
        if (pending.isNotEmpty() && pendingFlush == null) {
            pendingFlush = flushTask
            handler.postDelayed(flushTask, FLUSH_INTERVAL)
        }
    }

    private fun cancelScheduledFlush() {
        pendingFlush?.also {
            handler.removeCallbacks(it)
            pendingFlush = null
        }
    }

    // Re-queues the failed items whose version is still positive, counting it down each time
    private inner class RetryHandler(private val list: List<ReadEvent>) : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            retryFailed(t)
        }

        fun retryFailed(e: Throwable) {
            // Events at version 0 are dropped. Example: version 2 is retried at 1, then at 0, and
            // after that failure it is discarded.
            list.filter { it.version > 0 }
                    .forEach {
                        it.version--
                        enqueue(it)
                    }
        }
    }

    companion object {
        private const val MAX_BATCH_SIZE = 25
        private const val FLUSH_INTERVAL = 500L
    }
}
