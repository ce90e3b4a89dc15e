/*
 * There is one shared instance. The flag is volatile, so a cancel from one thread is seen on the
 * encoding thread, and only cancel and reset write it.
 */
package com.weltatix.jike.video.compress

/**
 * The cancel flag of the running compression (one runs at a time): set by [cancel], read by the
 * encoder between frames, cleared by [reset] before the next task starts.
 */
class CompressCancel private constructor() {
    @Volatile
    var isCancelled: Boolean = false
        private set

    fun cancel() {
        isCancelled = true
    }

    fun reset() {
        isCancelled = false
    }

    companion object {
        @JvmStatic
        val instance = CompressCancel()
    }
}
