package com.weltatix.jike.business.scroll

class NoopVisibilityHook : Scrollable {
    override fun addAtTopListener(listener: (Boolean) -> Unit) {
    }

    override val isAtTop: Boolean
        get() = true

    override fun removeAtTopListener(listener: (Boolean) -> Unit) {
    }

    override val isScrollable: Boolean
        get() = false

}
