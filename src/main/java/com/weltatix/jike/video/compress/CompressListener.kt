/*
 * CompressCallback in the queue implements this interface; it ends the Observable and posts
 * progress to the main thread.
 */
package com.weltatix.jike.video.compress

/** Hears how one [CompressTask] goes. */
interface CompressListener {
    fun onComplete()

    fun onError(throwable: Throwable)

    /** @param progress 0..1 of the input's duration encoded so far */
    fun onProgress(progress: Float)
}
