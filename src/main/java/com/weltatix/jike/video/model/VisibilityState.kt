/*
 * Tracks visibility, readiness and a visibility checker, each unset until assigned. The getters
 * report false for unset flags, and isInitialized is true only after all three are set. Calling
 * clear returns every field to unset.
 */
package com.weltatix.jike.video.model

class VisibilityState {
    private var visibleChecker: (() -> Boolean)? = null
    private var ready: Boolean? = null
    private var visible: Boolean? = null

    val isInitialized: Boolean
        get() = visibleChecker != null && ready != null && visible != null

    fun getVisible(): Boolean {
        return visible ?: false
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }

    fun getReady(): Boolean {
        return ready ?: false
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    fun setVisibleChecker(visibleChecker: () -> Boolean) {
        this.visibleChecker = visibleChecker
    }

    fun getVisibleChecker(): (() -> Boolean)? {
        return this.visibleChecker
    }

    fun clear() {
        visibleChecker = null
        visible = null
        ready = null
    }
}
