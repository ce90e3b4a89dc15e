/*
 * Compressions queue behind a single slot. Each subscription to compress adds a PendingTask
 * holding its param and emitter. runNextTask releases the head when currentParam is free, by
 * emitting its param. The flatMap then runs doCompress, which occupies the slot, compresses on an
 * io thread and delivers on the main thread. When it ends it frees the slot and starts the next
 * task. pendingTasks and currentParam are the state this chain shares.
 */
package com.weltatix.jike.video.compress

import android.os.Handler
import android.os.Looper
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.util.PermissionUtil
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File

/**
 * Runs one compression at a time. Further requests wait in pendingTasks in arrival order until the
 * current one finishes, fails or is disposed.
 */
object VideoCompressQueue {

    /**
     * Waiting requests, head first. Only EnqueueSubscriber adds to the list, runNextTask takes the
     * head, and removeTasks drops disposed ones.
     */
    private val pendingTasks: MutableList<PendingTask> = mutableListOf()

    /**
     * This is non-null while a compression runs. StartConsumer sets it and FinishAction clears it.
     */
    private var currentParam: CompressParam? = null

    /**
     * The returned Observable emits a single value when the output is written, or an error if
     * permission, input or compression fails.
     */
    fun compress(param: CompressParam, progressCallback: (Float) -> Unit): Observable<Any> {
        // If storage permission is already granted, nothing is asked. Otherwise the request needs
        // a top activity, and without one the result is an immediate error.
        return if (ServiceHub.permissionService.hasPermissions(*PermissionUtil.storagePermissions)) {
            enqueueTask(param, progressCallback)
        } else {
            ActivityTracker.instance.topActivity
                    ?.let { activity ->
                        ServiceHub.permissionService.request(activity, *PermissionUtil.storagePermissions).flatMap {
                            if (it) {
                                enqueueTask(param, progressCallback)
                            } else {
                                // Denial still ends in an error. The grant call here does not
                                // enqueue this request.
                                ServiceHub.permissionService.grantPermissions(ServiceHub.application, *PermissionUtil.storagePermissions)
                                Observable.error(IllegalStateException("No file permission"))
                            }
                        }
                    } ?: Observable.error(IllegalStateException("No activity to request permission"))
        }
    }

    private fun removeTasks(param: CompressParam) {
        // Equal params are matched by equals(), so every waiting task with an equal param is
        // dropped together.
        val candidateTasks: MutableList<PendingTask> = pendingTasks.filterTo(mutableListOf()) { it.param == param }
        pendingTasks.removeAll(candidateTasks)
    }

    private fun runNextTask() {
        // A task starts only when no compression holds currentParam. Emitting its param and
        // completing hands it to CompressFlatMap, which subscribes doCompress.
        if (currentParam == null && pendingTasks.isNotEmpty()) {
            // removeAt(0) keeps the order first in, first out.
            pendingTasks.removeAt(0).apply {
                observer.onNext(param)
                observer.onComplete()
            }
        }
    }

    private fun enqueueTask(param: CompressParam, progressCallback: (Float) -> Unit): Observable<Any> {
        // Nothing is queued until subscription. Each subscription enqueues its own task, even for
        // an equal param.
        return Observable.create<CompressParam>(EnqueueSubscriber(param)).flatMap(CompressFlatMap(progressCallback))
    }

    private fun doCompress(param: CompressParam, progressCallback: (Float) -> Unit): Observable<Any> {
        // The order matters. subscribeOn moves the work to io, doOnSubscribe claims the slot on
        // subscription, observeOn delivers on the main thread, and doFinally frees the slot after
        // completion, error or disposal.
        return Observable.create(CompressSubscriber(progressCallback, param))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(StartConsumer(param))
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(FinishAction)
    }

    /**
     * The emitter is kept so runNextTask can later release this request by emitting its param.
     */
    private class PendingTask(val param: CompressParam, val observer: ObservableEmitter<CompressParam>)

    private class EnqueueSubscriber(private val param: CompressParam) : ObservableOnSubscribe<CompressParam> {
        override fun subscribe(emitter: ObservableEmitter<CompressParam>) {
            // Adding before runNextTask lets a request that arrives on an idle queue start
            // immediately.
            pendingTasks.add(PendingTask(param, emitter))
            runNextTask()
            // Disposing before the task starts removes it from the queue. After it has started,
            // cancellation goes through CompressSubscriber instead.
            emitter.setCancellable { removeTasks(param) }
        }

    }

    private class CompressFlatMap(private val progressCallback: (Float) -> Unit) : Function<CompressParam, Observable<Any>> {

        override fun apply(param: CompressParam): Observable<Any> {
            // This runs on whichever thread called runNextTask: the subscribing one or the one
            // running FinishAction.
            return doCompress(param, progressCallback)
        }

    }

    private class StartConsumer(private val param: CompressParam) : Consumer<Disposable> {
        override fun accept(d: Disposable) {
            // currentParam is set when doCompress is subscribed, before the work runs on the io
            // thread, so runNextTask cannot start a second task meanwhile.
            currentParam = param
            // Clears any cancel flag left by an earlier task so it does not abort this one.
            CompressCancel.instance.reset()
        }

    }

    private class CompressSubscriber(private val progressCallback: (Float) -> Unit, private val param: CompressParam) : ObservableOnSubscribe<Any> {
        /**
         * This runs on an io thread and blocks it for the whole compression.
         */
        override fun subscribe(emitter: ObservableEmitter<Any>) {
            // Disposing the subscription while compressing signals the engine through
            // CompressCancel.
            emitter.setCancellable { CompressCancel.instance.cancel() }
            // The callback and task are built per subscription, so a resubscribed stream starts
            // with a new task.
            val listener = CompressCallback(emitter, progressCallback)
            val task = CompressTask.builder.build(param, listener)
            // Input and size are checked before any encode, and either failure ends the stream
            // through the listener.
            if (!File(task.inputPath).canRead()) {
                listener.onError(IllegalArgumentException("Input file can not read, path ${task.inputPath}"))
                return
            }
            if (!task.hasValidSize()) {
                listener.onError(IllegalArgumentException("Result size not valid! width=${task.width}, height=${task.height}"))
                return
            }
            // A true result takes the hardware encode path; otherwise the software path is used.
            if (VideoCompressor.instance.compress(task)) {
                // Afterwards the cache file is copied to the output, and isStopped decides between
                // error and completion.
                CompressEngine.instance.encodeHardware(task.cachePath, task.outputPath)
                if (task.isStopped)
                    listener.onError(IllegalStateException("Error occurs in compress"))
                else
                    listener.onComplete()
            } else {
                CompressEngine.instance.encodeSoftware(task.cachePath, task.outputPath)
                if (task.isStopped)
                    listener.onError(IllegalStateException("Error occurs in compress"))
                else
                    listener.onComplete()
            }
        }

    }

    /**
     * This is a single shared Action, and it runs once per finished compression.
     */
    private object FinishAction : Action {

        override fun run() {
            // Clearing the slot before runNextTask is what lets the next head start.
            currentParam = null
            runNextTask()
        }

    }

    private class CompressCallback(private val emitter: ObservableEmitter<Any>,
                                   private val progressCallback: (Float) -> Unit) : CompressListener {
        /**
         * Posting through the main looper runs progressCallback on the main thread, whatever
         * thread reports.
         */
        private val handler: Handler = Handler(Looper.getMainLooper())

        override fun onComplete() {
            // The emitted value is a plain Any(), so subscribers only learn that the output is
            // written.
            emitter.onNext(Any())
            emitter.onComplete()
            // Completion also reports progress 1 on the main thread, after the emitter has
            // completed.
            handler.post { progressCallback.invoke(1f) }
        }

        override fun onError(throwable: Throwable) {
            // tryOnError drops the error if the stream is already disposed or terminated, rather
            // than passing it to the global handler.
            emitter.tryOnError(throwable)
        }

        override fun onProgress(progress: Float) {
            handler.post { progressCallback.invoke(progress) }
        }
    }

}
