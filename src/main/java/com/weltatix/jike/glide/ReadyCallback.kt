package com.weltatix.jike.glide

/**
 * Receives a notice once a loaded image is actually on screen, not just decoded.
 */
interface ReadyCallback {

    fun onReady()
}
