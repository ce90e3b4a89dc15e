/*
 * Runs the search box at the top of a page. A click opens the integrated search. The hint text
 * comes from SearchPlaceholderWrapper events on the bus. Each event is kept and shown at once, and
 * refresh re-applies the last one later. The presenter registers itself as it is built, so every
 * instance needs a matching unregister.
 */
package com.weltatix.jike.business.main.ui

import android.app.Activity
import android.view.View
import android.widget.TextView
import com.weltatix.jike.business.main.ui.model.SearchPlaceholderWrapper
import com.weltatix.jike.business.search.model.SearchParam
import com.weltatix.jike.data.server.meta.configs.SearchPlaceholder
import com.weltatix.jike.global.Navigator
import com.weltatix.jike.global.bus.EventBusHelper
import io.belvinor.jellow.R
import org.greenrobot.eventbus.Subscribe

/**
 * The search box in a page header: shows the hint the server sent for [tab] (0 home, 1 discover)
 * and opens the search page on click. Registered on the bus until [unregister].
 */
class SearchHeaderPresenter(root: View, private val activity: Activity, private val tab: Int) {

    private val tvHint: TextView = root.findViewById(R.id.tv_search_hint)
    /**
     * Null until the first SearchPlaceholderWrapper arrives. Until then refresh leaves the hint
     * the layout shows.
     */
    private var placeholder: SearchPlaceholder? = null

    init {
        // EventBus holds a reference to each registered subscriber. Without unregister this
        // presenter, and the views it holds, stay reachable through the bus.
        EventBusHelper.register(this)
        tvHint.setOnClickListener {
            Navigator.openSearch(activity, SearchParam.createIntegrated().build())
        }
    }

    /** Shows the latest hint again, e.g. when the page becomes visible. */
    fun refresh() {
        placeholder?.let {
            // Any tab value other than 0 gets the discover hint; for example, 1 and 5 both show
            // discoverTab.
            tvHint.text = if (tab == 0) it.homeTab else it.discoverTab
        }
    }

    fun unregister() {
        EventBusHelper.unregister(this)
    }

    @Subscribe
    fun onEvent(wrapper: SearchPlaceholderWrapper) {
        placeholder = wrapper.placeholder
        refresh()
    }
}
