/*
 * Lists captured requests filtered by the query from BaseQueryFragment. Each query replaces the
 * previous database subscription, so only the latest search feeds the adapter.
 */
package com.weltatix.jike.watcher.module.http

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.watcher.global.room.RgWatcherDatabase
import com.weltatix.jike.watcher.global.support.RecyclerViewSetup
import com.weltatix.jike.watcher.module.base.BaseQueryFragment
import io.reactivex.disposables.Disposable

/**
 * The debug screen's page of captured requests whose URL contains the query.
 */
class HttpListFragment : BaseQueryFragment() {

    private var recyclerView: RecyclerView? = null
    private val adapter = HttpCaptureListAdapter()
    private var disposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The RecyclerView is built once and returned again on later calls, so the list and its
        // adapter outlive view recreation; reapplyQuery runs only on that first build.
        return recyclerView ?: RecyclerView(inflater.context).also {
            recyclerView = it
            RecyclerViewSetup.setupRecyclerView(it)
            it.adapter = adapter
            adapter.onPositionChanged = { position -> it.scrollToPosition(position) }
            reapplyQuery()
        }
    }

    override fun applyQuery(query: String) {
        super.applyQuery(query)
        // Disposing the old search stops its results from overwriting the new ones.
        disposable?.dispose()
        disposable = RgWatcherDatabase.instance
                .rxHttpCaptureTable
                .searchByUrl(query)
                .doOnNext { adapter.submitList(it) }
                .subscribe()
    }

    /**
     * The subscription is disposed only here, not when the view is destroyed, so it lasts as long
     * as the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }
}
