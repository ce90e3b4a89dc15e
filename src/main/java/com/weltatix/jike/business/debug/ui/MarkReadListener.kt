package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.business.core.viewholder.toggle.ToggleFlagCopy
import com.weltatix.jike.business.debug.domain.DebugState
import com.weltatix.jike.global.bus.EventBusHelper
import io.reactivex.functions.Consumer

/**
 * Stores the switch in DebugState.traceEnabled, then posts ToggleFlagCopy with the same
 * value.
 */
class MarkReadListener private constructor() : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        handle(t)
    }

    private fun handle(tabChecked: Boolean) {
        // State is written before the event, so a handler reading DebugState sees the new value.
        DebugState.traceEnabled = tabChecked
        EventBusHelper.post(ToggleFlagCopy(tabChecked))
    }

    companion object {
        val instance: MarkReadListener by lazy { MarkReadListener() }
    }
}
