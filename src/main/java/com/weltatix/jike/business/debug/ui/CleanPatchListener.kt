/*
 * Singleton Rx click consumer that DebugActivity subscribes to btnCleanPatch; each click calls
 * ServiceHub.patchService.clear().
 */
package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.core.ServiceHub
import io.reactivex.functions.Consumer

class CleanPatchListener private constructor() : Consumer<Unit> {
    override fun accept(t: Unit) {
        handle(t)
    }

    private fun handle(t: Unit) {
        ServiceHub.patchService.clear()
    }

    companion object {
        val instance: CleanPatchListener by lazy {
            CleanPatchListener()
        }

    }
}
