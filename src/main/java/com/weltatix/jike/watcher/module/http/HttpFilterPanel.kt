/*
 * Wires a RecyclerView to HttpCaptureListAdapter inside a ToggleContainer. While the panel is
 * shown, each emission of the capture table is handed to submitList. onPositionChanged scrolls the
 * list to the position the adapter gives.
 */
package com.weltatix.jike.watcher.module.http

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.watcher.global.room.RgWatcherDatabase
import com.weltatix.jike.watcher.global.support.RecyclerViewSetup
import com.weltatix.jike.watcher.module.base.view.ToggleContainer
import io.belvinor.jellow.R
import io.reactivex.disposables.Disposable

/**
 * The float board's page of captured HTTP requests; it follows the table while it is shown.
 */
class HttpFilterPanel(container: ViewGroup) : ToggleContainer(container, R.layout.float_cell_http) {

    private val adapter = HttpCaptureListAdapter()
    private val recyclerView: RecyclerView = getRootView().findViewById(R.id.recyclerView)
    private var disposable: Disposable? = null

    init {
        RecyclerViewSetup.setupRecyclerView(recyclerView)
        recyclerView.adapter = adapter
        adapter.onPositionChanged = { recyclerView.scrollToPosition(it) }
    }

    override fun getLabel() = "网络请求"

    override fun show() {
        // Disposing first keeps repeated show calls from stacking subscriptions.
        disposable?.dispose()
        disposable = RgWatcherDatabase.instance
                .rxHttpCaptureTable
                .allCaptures
                .doOnNext { adapter.submitList(it) }
                .subscribe()
    }

    override fun hide() {
        // Dropping the subscription stops the table updates while the panel is hidden.
        super.hide()
        disposable?.dispose()
        disposable = null
    }
}
