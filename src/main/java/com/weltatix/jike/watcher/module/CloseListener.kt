/*
 * Resets search on close: the visible page reruns its query with an empty string, then the search
 * view collapses, empties and loses focus.
 */
package com.weltatix.jike.watcher.module

import androidx.appcompat.widget.SearchView

class CloseListener(private val searchView: SearchView, private val activity: DebugMainActivity) : SearchView.OnCloseListener {
    override fun onClose(): Boolean {
        activity.fragments.getValue(activity.viewPager.currentItem).applyQuery("")
        searchView.onActionViewCollapsed()
        searchView.setQuery("", false)
        searchView.clearFocus()
        // Returning true tells SearchView this listener handled the close itself.
        return true
    }
}
