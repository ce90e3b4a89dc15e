/*
 * Adapts a plain View to Scrollable. It answers the at-top questions from the view's search-result
 * state and always reports itself scrollable.
 */
package com.weltatix.jike.business.scroll

import android.view.View
import com.weltatix.jike.business.search.ui.addSearchResultEnabledListener
import com.weltatix.jike.business.search.ui.isSearchResultEnabled
import com.weltatix.jike.business.search.ui.removeSearchResultEnabledListener

class ViewScrollable(private val view: View) : Scrollable {

    /**
     * Top detection and listeners are delegated to the wrapped view's search-result flag.
     */
    override fun isAtTop(): Boolean {
        return view.isSearchResultEnabled
    }

    /**
     * Listeners are registered on the view itself, so the same lambda instance must be passed to
     * remove one.
     */
    override fun addAtTopListener(listener: (visible: Boolean) -> Unit) {
        view.addSearchResultEnabledListener(listener)
    }

    override fun removeAtTopListener(listener: (visible: Boolean) -> Unit) {
        view.removeSearchResultEnabledListener(listener)
    }

    override fun isScrollable(): Boolean {
        return true
    }
}
