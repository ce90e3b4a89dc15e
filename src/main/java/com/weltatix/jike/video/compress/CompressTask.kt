/*
 * A task is a read-only view over a CompressParam plus a listener. Every getter reads the param at
 * call time, so later edits to its size or duration show through. Instances come only from
 * Builder, which is shared as builder.
 */
package com.weltatix.jike.video.compress

/**
 * One compression as the engine runs it: the param's paths and size, and the listener it reports to.
 */
class CompressTask private constructor(private val param: CompressParam, val listener: CompressListener) {
    val inputPath: String get() = param.path
    val cachePath: String get() = param.cachePath
    val outputPath: String get() = param.outPath
    val width: Int get() = param.width
    val height: Int get() = param.height
    val durationUs: Long get() = param.duration

    /**
     * Set once the work was stopped before its output was whole (a codec error or a cancel); the
     * task then ends in an error.
     */
    @Volatile
    var isStopped: Boolean = false

    /**
     * Both sides must be positive, or the queue refuses the task.
     */
    fun hasValidSize(): Boolean = width > 0 && height > 0

    /** The bitrate (bit/s) to encode at, for the input's frame rate. */
    fun bitrate(frameRate: Int): Int = param.bitrateProvider(frameRate)

    class Builder {
        fun build(param: CompressParam, listener: CompressListener) = CompressTask(param, listener)
    }

    companion object {
        @JvmStatic
        val builder = Builder()
    }
}
