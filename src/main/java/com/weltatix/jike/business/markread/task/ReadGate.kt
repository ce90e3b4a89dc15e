/*
 * Base class that tracks three flags, attached, visible and enabled, and calls onOpenChanged only
 * when their combined AND changes value.
 */
package com.weltatix.jike.business.markread.task

abstract class ReadGate {
    private var attached: Boolean = false
    private var visible: Boolean = false
    private var enabled: Boolean = false
    // Open only while attached, visible and enabled all hold
    private var open = false
        set(value) {
            // Setters that leave the combined result unchanged do not call onOpenChanged again.
            if (field != value) {
                field = value
                onOpenChanged(open)
            }
        }

    /**
     * Clears the flags without calling updateOpen, so open keeps its last value and onOpenChanged
     * is not called until the next setter.
     */
    fun reset() {
        attached = false
        visible = false
        enabled = false
    }

    fun setAttached(attached: Boolean) {
        this.attached = attached
        updateOpen()
    }

    fun setVisible(visible: Boolean) {
        this.visible = visible
        updateOpen()
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
        updateOpen()
    }

    private fun updateOpen() {
        open = attached && visible && enabled
    }

    protected abstract fun onOpenChanged(open: Boolean)
}
