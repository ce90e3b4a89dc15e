/*
 * Runs a job on a repeating RxJava interval on the Android main thread. On each tick, doWork runs
 * only if the last run time saved in the store under jobKey is more than intervalMillis ago, so
 * the spacing holds across cancel and restart. Subclasses supply jobId, intervalMillis and doWork.
 */
package com.weltatix.jike.global.jobs.workers

import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.log.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.math.abs

abstract class BackgroundWorker {

    private val name = "Worker"

    open val isDisabled: Boolean
        get() = false

    protected open val isForced: Boolean
        get() = false

    private var disposable: Disposable? = null

    abstract val jobId: String
    protected abstract val intervalMillis: Long
    protected abstract fun doWork()

    protected open fun getInitialDelayMillis(): Long = 0

    fun schedule() {
        // An active subscription means the worker is already scheduled, so repeated foreground
        // events don't stack timers.
        if (disposable?.isDisposed == false) return
        disposable = Observable.interval(getInitialDelayMillis(), intervalMillis, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .doOnSubscribe { Logger.tag(name).i("worker %s is active", jobKey) }
                .doOnDispose { Logger.tag(name).i("worker %s is canceled", jobKey) }
                .subscribe {
                    val lastTimestamp = ServiceHub.storeService.getOrDefault(jobKey, 0L)
                    // 距上次执行（持久化记录）已超过间隔，或强制执行
                    if (abs(System.currentTimeMillis() - lastTimestamp) > intervalMillis || isForced) {
                        Logger.tag(name).i("worker %s is running", jobKey)
                        ServiceHub.getStoreService().put(jobKey, System.currentTimeMillis())
                        doWork()
                    }
                }
    }

    fun cancel() {
        disposable?.takeIf { !it.isDisposed }?.let {
            it.dispose()
            disposable = null
        }
    }

    val jobKey: String
        get() = "background_job_$jobId"
}
