/*
 * Two halves of one contract: setters and transitions that move a header through its states, and
 * Boolean queries from which the caller reads the current state; getView may return null.
 */
package io.belvinor.android.sdk.widget.refresh

import android.view.View

/**
 * The view a [RefreshViewLayout] shows while pulling and refreshing, and its states.
 */
interface RefreshInterface {

    fun getView(): View?

    fun setProgress(progress: Float)

    fun prepareRefresh()

    fun startRefreshing()

    fun reset()

    fun isPulling(): Boolean

    fun isReadyToRefresh(): Boolean

    fun isPrepared(): Boolean

    fun isRefreshing(): Boolean

    fun setStatus(viewHeight: Int)
}
