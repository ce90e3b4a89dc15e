package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.business.debug.domain.DebugState
import io.reactivex.functions.Consumer

/**
 * Forwards the switch to DebugState.setMockEnabled. One lazily created instance is shared by every
 * caller.
 */
class PersonalUpdateListener private constructor() : Consumer<Boolean> {
    override fun accept(t: Boolean) {
        handle(t)
    }

    private fun handle(mockEnabled: Boolean) {
        DebugState.mockEnabled = mockEnabled
    }

    companion object {
        val instance: PersonalUpdateListener by lazy {
            PersonalUpdateListener()
        }
    }
}
