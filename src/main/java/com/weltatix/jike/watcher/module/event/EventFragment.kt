/*
 * Shows two searchable event lists in the debug pager, one for unmarked events and one for marked
 * events. Its view is inflated once and kept. Each query replaces the two database subscriptions
 * whose emissions feed the adapters. Clearing the container in applyQuery and onDestroy disposes
 * whichever subscriptions are running.
 */
package com.weltatix.jike.watcher.module.event

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltatix.jike.core.util.ViewUtils
import io.belvinor.jellow.R
import com.weltatix.jike.watcher.global.room.RgWatcherDatabase
import com.weltatix.jike.watcher.global.support.RecyclerViewSetup
import com.weltatix.jike.watcher.module.base.BaseQueryFragment
import io.reactivex.disposables.CompositeDisposable

class EventFragment : BaseQueryFragment() {

    private lateinit var rvCommonEvents: RecyclerView
    private lateinit var rvMarkEvents: RecyclerView
    private val commonEventAdapter = EventListAdapter()
    private val markEventAdapter = EventListAdapter()

    private var rootView: View? = null
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached, so when the pager recreates this fragment's view, the same
        // lists and adapters are returned and initViews runs only once.
        if (rootView == null) {
            rootView = ViewUtils.inflate(getSearchContainer(), R.layout.float_cell_event)
            initViews()
        }

        return rootView
    }

    fun initViews() {
        rvCommonEvents = rootView!!.findViewById(R.id.rvCommonEvent)
        rvMarkEvents = rootView!!.findViewById(R.id.rvMarkEvent)
        RecyclerViewSetup.setupRecyclerView(rvCommonEvents)
        RecyclerViewSetup.setupRecyclerView(rvMarkEvents)

        rvCommonEvents.adapter = commonEventAdapter
        rvMarkEvents.adapter = markEventAdapter
        // This runs after both adapters are attached, so the query's results land in lists that
        // are already wired.
        reapplyQuery()
    }

    override fun applyQuery(query: String) {
        super.applyQuery(query)
        // The previous query's streams are disposed first, so results for an older query cannot
        // overwrite the new lists.
        disposables.clear()
        disposables.addAll(RgWatcherDatabase.instance
                .rxEventTable
                .searchUnmarkedEvents(query)
                .doOnNext { commonEventAdapter.submitList(it) }
                .subscribe(),
                RgWatcherDatabase.instance
                        .rxEventTable
                        .searchMarkedEvents(query)
                        .doOnNext { markEventAdapter.submitList(it) }
                        .subscribe())
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear, not dispose, so the container could still accept new subscriptions if applyQuery
        // were called again.
        disposables.clear()
    }
}
