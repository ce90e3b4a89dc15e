package com.weltatix.jike.watcher.module.log

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding2.view.RxView
import com.weltatix.jike.core.util.ViewUtils
import io.belvinor.jellow.R
import com.weltatix.jike.watcher.global.room.RgWatcherDatabase
import com.weltatix.jike.watcher.global.room.domain.LogEntity
import com.weltatix.jike.watcher.global.room.domain.toLabelAndColor
import com.weltatix.jike.watcher.global.support.RecyclerViewSetup
import com.weltatix.jike.watcher.module.base.BaseQueryFragment
import io.belvinor.android.sdk.attr.dip
import io.belvinor.android.sdk.attr.color
import io.reactivex.disposables.Disposable

class LogFragment : BaseQueryFragment() {

    /**
     * The root view is cached, so only the first onCreateView inflates and wires the list. Later
     * calls return the same view with its buttons and adapter intact.
     */
    private var rootView: View? = null

    private lateinit var recyclerView: RecyclerView
    private lateinit var layConfig: ViewGroup

    private var disposable: Disposable? = null

    private val adapter = LogAdapter()

    // Selected priority filter; VERBOSE shows every entry
    private var priority = Log.VERBOSE

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // getSearchContainer() is passed in as the context to inflate against.
            rootView = ViewUtils.inflate(getSearchContainer(), R.layout.fragment_log)

            recyclerView = rootView!!.findViewById(R.id.recyclerView)
            layConfig = rootView!!.findViewById(R.id.lay_config)

            setupRecyclerView()
        }

        return rootView
    }

    fun setupRecyclerView() {
        bindPriorityButtons()

        RecyclerViewSetup.setupRecyclerView(recyclerView)
        recyclerView.adapter = adapter
        recyclerView.clipToPadding = false
        // The 30dp bottom padding with clipToPadding off lets the last row scroll clear of the
        // bottom edge while rows still draw through the padding.
        recyclerView.setPadding(recyclerView.paddingLeft, recyclerView.paddingTop, recyclerView.paddingRight, activity!!.dip(30))

        // When the adapter reports a position, the list jumps there without animation.
        adapter.onPositionChanged = {
            recyclerView.scrollToPosition(it)
        }

        // The first load runs only after the buttons and adapter are in place, so its first result
        // has an adapter to land in.
        reapplyQuery()
    }

    private fun bindPriorityButtons() {
        // One button per priority, VERBOSE through ERROR, added in this order to layConfig.
        listOf(
                Log.VERBOSE,
                Log.DEBUG,
                Log.INFO,
                Log.WARN,
                Log.ERROR
        ).forEach { priority ->
            TextView(getSearchContainer()).let {
                // A throwaway entity carrying only the priority gives the button the same label
                // and colour that rows of that level get.
                val log = LogEntity().apply {
                    this.priority = priority
                }
                val (level, color) = log.toLabelAndColor()
                it.text = level
                it.setTextColor(getSearchContainer().color(color))

                it.setPadding(activity!!.dip(8), activity!!.dip(8), activity!!.dip(8), activity!!.dip(8))

                layConfig.addView(it)
                // The cast requires layConfig to be a LinearLayout. A weight of 1 on each of the
                // five buttons splits its spare space evenly.
                val params = it.layoutParams as LinearLayout.LayoutParams
                params.weight = 1f
                it.layoutParams = params

                RxView.clicks(it)
                        .subscribe {
                            // The lambda parameter shadows the field, so this.priority is needed
                            // to store the choice before re-running the current query.
                            this.priority = priority
                            applyQuery(query)
                        }
            }
        }
    }

    override fun applyQuery(query: String) {
        super.applyQuery(query)

        // Disposing the previous stream first means only the latest search and priority feed the
        // adapter.
        disposable?.dispose()

        disposable = RgWatcherDatabase.instance.rxLogTable
                .searchLogs(query)
                .map {
                    // The match is exact, not a minimum. With WARN selected only WARN entries
                    // remain and ERROR entries are dropped, while VERBOSE lets every entry
                    // through.
                    it.filter {
                        priority == Log.VERBOSE || it.priority == priority
                    }
                }
                .doOnNext { adapter.submitList(it) }
                .subscribe()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the database stream with the fragment so it stops pushing lists into the adapter.
        disposable?.dispose()
    }
}
