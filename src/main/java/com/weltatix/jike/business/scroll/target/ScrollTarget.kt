/*
 * Abstraction over a scrolling view: offset, height, top state, scroll and at-top listeners, and
 * attach and detach event streams.
 */
package com.weltatix.jike.business.scroll.target

import android.content.Context
import io.reactivex.Observable

interface ScrollTarget {

    fun isAtTop(): Boolean

    fun getScrollOffset(): Int

    fun addScrollListener(listener: () -> Unit)

    fun clearScrollListener()

    fun addAtTopListener(listener: (visible: Boolean) -> Unit)

    fun removeScrollListener(listener: () -> Unit)

    fun getContext(): Context

    fun getHeight(): Int

    fun attachEvents(): Observable<Unit>

    fun detachEvents(): Observable<Unit>
}
