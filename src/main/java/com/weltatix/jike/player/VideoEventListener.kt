/*
 * Callbacks through which a VideoSurface load reports loaded data, rendered frames, size changes
 * and errors.
 */
package com.weltatix.jike.player

interface VideoEventListener {
    fun onDataLoaded(data: Any?, bufferedPositionMs: Long)
    fun onFrameRendered(count: Int)
    fun onVideoSizeChanged(width: Int, height: Int, ratio: Float)
    fun onError(error: Exception)
}
