/*
 * Filters out repeated clicks. Views pass their listeners through wrapClickListener, which wraps
 * each plain listener in a ClickGuardListener, and that listener checks isDoubleClick before
 * forwarding. isDoubleClick keeps a single last time and last hash shared across the whole
 * process. A second click on an object with the same hash, 1 to 399 ms after the last accepted
 * click, is dropped.
 */
package com.weltatix.jike.core.click

import android.view.View
import com.weltatix.jike.core.log.Logger

object ClickGuard {

    private var lastClickTime: Long = 0
    private var lastClickHash: Int = 0

    /**
     * wrap click listener
     */
    fun wrapClickListener(listenerHandler: (View.OnClickListener?) -> Unit, listener: View.OnClickListener?) {
        // A listener that is already guarded passes through unchanged, so checks never stack. A
        // null listener stays null, so clearing the listener still reaches the base setter.
        val l = listener?.let { if (it is GuardedClickListener) it else ClickGuardListener(it) }
        listenerHandler.invoke(l)
    }

    @JvmStatic
    fun isDoubleClick(any: Any): Boolean {
        val currentTime = System.currentTimeMillis()
        val hashCode = any.hashCode()
        //判断 二次点击间隔是否在1到400毫秒以内
        val duration: Long = currentTime - lastClickTime
        // Example: last accepted click at 1000 and now 1300 gives 300, which is fast. Now 1400
        // gives 400, which is not fast. A duration of 0 is not fast either.
        val isFastClick: Boolean = (1L <= duration) && (duration < 400L)
        // A rejected click returns before the state is updated, so timing counts from the last
        // accepted click: taps at 0, 300 and 500 drop 300 and accept 500.
        if (isFastClick && hashCode == lastClickHash) {
            return true
        }
        // A click on a different object, or one outside the window, becomes the new reference
        // point.
        lastClickTime = currentTime
        lastClickHash = hashCode
        return false
    }

    interface GuardedClickListener : View.OnClickListener

    private class ClickGuardListener(private val listener: View.OnClickListener) : GuardedClickListener {

        override fun onClick(v: View) {
            if (isDoubleClick(v)) {
                Logger.debug("fast click %s", v.javaClass.simpleName)
            } else {
                Logger.withTag("click").debug(v.javaClass.simpleName)
                listener.onClick(v)
            }
        }
    }
}
