/*
 * As a data class it compares only the three constructor paths, so duration, size and the bitrate
 * provider do not affect equality or hashing.
 */
package com.weltatix.jike.video.compress

/**
 * What one compression is asked to do: read [path], work through [cachePath], write [outPath].
 * Two params are equal when their three paths are.
 */
data class CompressParam(val path: String, val cachePath: String, val outPath: String) {
    /** The input's duration in microseconds. */
    var duration: Long = 0L
    var width: Int = 0
    var height: Int = 0

    /** Gives the encoder's bitrate (bit/s) for the frame rate measured on the input. */
    lateinit var bitrateProvider: (Int) -> Int
        /**
         * Reading bitrateProvider before setBitrateProvider throws.
         */
        private set

    fun setBitrateProvider(provider: (Int) -> Int) {
        bitrateProvider = provider
    }
}
