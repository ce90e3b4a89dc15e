/*
 * Collects items from any thread in a concurrent queue and hands them to flushCallback as one list
 * after a delay. Each scheduleFlush starts a one-shot timer on the RxJava io scheduler, unless one
 * is still pending. When the timer fires, it moves everything queued into the batch list and
 * invokes the callback only if something was collected. The timer does not repeat, so items added
 * after a flush wait for the next scheduleFlush call.
 */
package com.weltatix.jike.watcher.global.support

import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

class BatchBuffer<T>(var flushCallback: ((ArrayList<T>) -> Unit)? = null) {

    private val pendingQueue: Queue<T> = ConcurrentLinkedQueue()
    /**
     * This list is reused across flushes and passed straight to the callback, so its contents are
     * cleared by the next flush.
     */
    private val batch = ArrayList<T>()
    private var timerDisposable: Disposable? = null
    /**
     * Defaults to 5,000 ms; a new value applies only to timers started afterwards.
     */
    private var intervalMillis: Long = ONE_SECOND * 5

    fun setIntervalMillis(intervalMillis: Long) {
        this.intervalMillis = intervalMillis
    }

    fun scheduleFlush() {
        // A timer still counting down is left alone, so several calls within one interval produce
        // a single flush.
        if (timerDisposable == null || timerDisposable!!.isDisposed) {
            timerDisposable = Observable.timer(this.intervalMillis, TimeUnit.MILLISECONDS, Schedulers.io())
                .subscribe {
                    synchronized(this@BatchBuffer) {
                        // Drains the queue into the reusable list while holding the buffer's
                        // monitor.
                        batch.clear()
                        batch.addAll(pendingQueue)
                        pendingQueue.clear()
                    }
                    // If nothing was added during the interval, the callback is skipped entirely.
                    if (batch.isNotEmpty()) {
                        flushCallback?.invoke(batch)
                    }
                }
        }
    }

    /**
     * Adds an element to the buffer.
     */
    fun add(obj: T) {
        pendingQueue.offer(obj)
    }

    companion object {
        private const val ONE_SECOND: Long = 1000
    }
}
