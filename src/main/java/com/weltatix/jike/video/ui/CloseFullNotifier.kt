/*
 * Holds one replaceable close-fullscreen callback, fired by invokeCloseFull, and a separate
 * listener list, fired by notifyListeners; neither call triggers the other.
 */
package com.weltatix.jike.video.ui

/**
 * 视频退出全屏
 */
@Suppress("MemberVisibilityCanPrivate")
object CloseFullNotifier {

    private var onCloseFull: (() -> Unit)? = null
    private val listeners: MutableList<() -> Unit> = arrayListOf()

    fun setOnCloseFull(onCloseFull: (() -> Unit)?) {
        this.onCloseFull = onCloseFull
    }

    fun addListener(onCloseFullListener: () -> Unit) {
        // Duplicates are kept, so a listener added twice runs twice.
        listeners.add(onCloseFullListener)
    }

    fun removeListener(onCloseFullListener: () -> Unit) {
        listeners.remove(onCloseFullListener)
    }

    fun notifyListeners() {
        listeners.forEach { it.invoke() }
    }

    @JvmStatic
    fun invokeCloseFull() {
        onCloseFull?.invoke()
    }

}
