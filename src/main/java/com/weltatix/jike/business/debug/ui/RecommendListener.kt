package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.business.debug.domain.DebugState
import io.reactivex.functions.Consumer

/**
 * Forwards the switch to DebugState.setShowOverlay. DebugActivity reads isShowOverlay back for the
 * tab.
 */
class RecommendListener private constructor() : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        handle(t)
    }

    private fun handle(t: Boolean) {
        DebugState.showOverlay = t
    }

    companion object {
        val instance: RecommendListener by lazy { RecommendListener() }
    }
}
