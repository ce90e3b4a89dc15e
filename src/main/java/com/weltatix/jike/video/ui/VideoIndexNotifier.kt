/*
 * Forwards an index to at most one callback; setting a new one replaces the old, and with none set
 * the index is dropped.
 */
package com.weltatix.jike.video.ui

/**
 * 将视频序号转发给已设置的回调
 */
object VideoIndexNotifier {

    private var callback: ((index: Int) -> Unit)? = null

    fun setCallback(callback: ((index: Int) -> Unit)?) {
        this.callback = callback
    }

    @JvmStatic
    fun notifyIndex(index: Int) {
        callback?.invoke(index)
    }

}
