/*
 * Shows the unmarked and marked event lists in a toggleable container with no search filter. Views
 * and adapters are wired once at construction. show subscribes both lists to live database
 * streams, and hide clears those subscriptions, so the lists update only while shown.
 */
package com.weltatix.jike.watcher.module.event

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import io.belvinor.jellow.R
import com.weltatix.jike.watcher.global.room.RgWatcherDatabase
import com.weltatix.jike.watcher.global.support.RecyclerViewSetup
import com.weltatix.jike.watcher.module.base.view.ToggleContainer
import io.reactivex.disposables.CompositeDisposable

class EventTrackFragment(container: ViewGroup)
    : ToggleContainer(container, R.layout.float_cell_event) {

    private val commonEventAdapter = EventListAdapter()
    private val markEventAdapter = EventListAdapter()

    private val rvCommonEvent: RecyclerView
    private val rvMarkEvent: RecyclerView
    private val disposables = CompositeDisposable()

    init {
        rvCommonEvent = getRootView().findViewById(R.id.rvCommonEvent)
        RecyclerViewSetup.setupRecyclerView(rvCommonEvent)
        rvCommonEvent.adapter = commonEventAdapter

        rvMarkEvent = getRootView().findViewById(R.id.rvMarkEvent)
        RecyclerViewSetup.setupRecyclerView(rvMarkEvent)
        rvMarkEvent.adapter = markEventAdapter

        // Each list scrolls to the newest rows its own adapter inserted.
        commonEventAdapter.onPositionChanged = { rvCommonEvent.scrollToPosition(it) }

        markEventAdapter.onPositionChanged = { rvMarkEvent.scrollToPosition(it) }
    }

    override fun getLabel() = "事件打点"

    override fun show() {
        // Each call adds two subscriptions without clearing first, and only hide removes them, so
        // show and hide are expected to alternate.
        disposables.addAll(RgWatcherDatabase.instance
                .rxEventTable
                .unmarkedEvents
                .doOnNext { commonEventAdapter.submitList(it) }
                .subscribe(),
                RgWatcherDatabase.instance
                        .rxEventTable
                        .markedEvents
                        .doOnNext { markEventAdapter.submitList(it) }
                        .subscribe())
    }

    override fun hide() {
        // The base hide runs first, then clearing disposes both streams so no further submitList
        // calls reach the adapters.
        super.hide()
        disposables.clear()
    }


}
