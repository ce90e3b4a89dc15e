package com.weltatix.jike.business.scroll

import android.view.View
import com.weltatix.jike.business.search.ui.ViewScrollUtils

/**
 * Adapts a plain View to Scrollable; isScrollable always reports true.
 */
class ViewScrollable(private val view: View) : Scrollable {

    /**
     * Top detection and listeners are delegated to ViewScrollUtils for the wrapped view.
     */
    override fun isAtTop(): Boolean {
        return ViewScrollUtils.isAtTop(view)
    }

    override fun addAtTopListener(listener: (visible: Boolean) -> Unit) {
        ViewScrollUtils.addAtTopListener(view, listener)
    }

    override fun removeAtTopListener(listener: (visible: Boolean) -> Unit) {
        ViewScrollUtils.removeAtTopListener(view, listener)
    }

    override fun isScrollable(): Boolean {
        return true
    }
}
