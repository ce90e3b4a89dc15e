package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.business.core.viewholder.toggle.ToggleFlag
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.global.bus.EventBusHelper
import io.reactivex.functions.Consumer

/**
 * Sets DebugState.flag, then posts ToggleFlag. DebugActivity reads the flag back to set the tab.
 */
class ItemInfoListener private constructor() : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        handle(t)
    }

    private fun handle(checked: Boolean) {
        // Updated before posting, so a handler reading DebugState.enabled sees the new value.
        DebugState.enabled = checked
        EventBusHelper.post(ToggleFlag(checked))
    }

    companion object {
        val instance: ItemInfoListener by lazy { ItemInfoListener() }
    }
}
