/*
 * Base for the monitors. It holds the callback (a no-op by default), the subscription that
 * subclasses may set when started, and a 500 ms interval.
 */
package com.weltatix.jike.watcher.module.performance

import io.reactivex.disposables.Disposable

abstract class PollingMonitor<T> {
    var callback: (T) -> Unit = NoOpCallback

    var disposable: Disposable? = null
        protected set

    open fun dispose() {
        disposable?.takeIf { !it.isDisposed }?.dispose()
    }

    protected val intervalMillis = 500

    private object NoOpCallback : (Any?) -> Unit {
        override fun invoke(p1: Any?) = Unit
    }

}
