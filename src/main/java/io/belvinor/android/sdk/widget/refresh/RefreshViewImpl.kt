/*
 * Adapts RefreshSpinnerView to RefreshInterface, turning each lifecycle call into a RefreshState
 * and answering queries from the spinner's status.
 */
package io.belvinor.android.sdk.widget.refresh

import android.content.Context
import android.view.View

class RefreshViewImpl(context: Context) : RefreshInterface {

    private val refreshView: RefreshSpinnerView = RefreshSpinnerView(context)

    override fun getView(): View = refreshView

    override fun setProgress(progress: Float) {
        // Through RefreshState, a progress of 1 turns PULLING into READY.
        refreshView.setRefreshState(RefreshSpinnerView.RefreshState(progress, RefreshSpinnerView.PULLING))
    }

    override fun prepareRefresh() {
        // RELEASED starts with progress 0, so the spinner begins growing its arc.
        refreshView.setRefreshState(RefreshSpinnerView.RefreshState(RefreshSpinnerView.RELEASED))
    }

    override fun startRefreshing() {
        // Ignored unless released first, so refreshing only follows prepareRefresh.
        if (refreshView.status == RefreshSpinnerView.RELEASED) {
            refreshView.setRefreshState(RefreshSpinnerView.RefreshState(1f, RefreshSpinnerView.REFRESHING))
        }
    }

    override fun reset() {
        refreshView.reset()
    }

    override fun isPulling() = refreshView.isPulling()

    override fun isReadyToRefresh() = refreshView.status == RefreshSpinnerView.READY

    override fun isPrepared(): Boolean = refreshView.isReleased()

    override fun isRefreshing(): Boolean = refreshView.status == RefreshSpinnerView.REFRESHING

    /**
     * The pull distance becomes the height the spinner centers on.
     */
    override fun setStatus(viewHeight: Int) {
        refreshView.setViewHeight(viewHeight)
    }
}
