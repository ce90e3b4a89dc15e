package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.business.debug.domain.DebugState
import io.reactivex.functions.Consumer

/**
 * Forwards the switch to DebugState.setVerbose. DebugActivity reads isVerbose back for the tab.
 */
class TopicInfoListener private constructor() : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        handle(t)
    }

    private fun handle(t: Boolean) {
        DebugState.verbose = t
    }

    companion object {
        val instance: TopicInfoListener by lazy {
            TopicInfoListener()
        }
    }
}
