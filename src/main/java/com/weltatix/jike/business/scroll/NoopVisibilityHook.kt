/*
 * A Scrollable that reports itself at top and not scrollable, and ignores listeners; as
 * PageTracker's default hook it leaves started true.
 */
package com.weltatix.jike.business.scroll

class NoopVisibilityHook : Scrollable {
    override fun addAtTopListener(listener: (Boolean) -> Unit) {
    }

    override fun isAtTop(): Boolean = true

    override fun removeAtTopListener(listener: (Boolean) -> Unit) {
    }

    override fun isScrollable(): Boolean = false

}
