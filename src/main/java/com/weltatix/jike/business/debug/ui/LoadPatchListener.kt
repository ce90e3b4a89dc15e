package com.weltatix.jike.business.debug.ui

import com.weltatix.jike.core.ServiceHub
import io.reactivex.functions.Consumer

/**
 * Each click calls patchService.load(true). One lazily created instance serves every subscription.
 */
class LoadPatchListener private constructor() : Consumer<Unit> {
    override fun accept(t: Unit) {
        handle(t)
    }

    private fun handle(t: Unit) {
        ServiceHub.patchService.setEnabled(true)
    }

    companion object {
        val instance: LoadPatchListener by lazy {
            LoadPatchListener()
        }
    }
}
