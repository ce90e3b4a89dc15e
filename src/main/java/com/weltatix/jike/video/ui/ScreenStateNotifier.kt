/*
 * Broadcasts a fullscreen flag to every registered listener; the hash set ignores re-adding the
 * same function, and call order is unspecified.
 */
package com.weltatix.jike.video.ui

/**
 *  通知监听者视频全屏状态的变化
 */
object ScreenStateNotifier {

    private val listeners: MutableSet<(full: Boolean) -> Unit> = hashSetOf()

    @JvmStatic
    fun addListener(listener: (full: Boolean) -> Unit) {
        listeners.add(listener)
    }

    @JvmStatic
    fun removeListener(listener: (full: Boolean) -> Unit) {
        listeners.remove(listener)
    }

    fun notifyChanged(isFullScreen: Boolean) {
        listeners.forEach {
            it.invoke(isFullScreen)
        }
    }

}
