/*
 * Keeps a resumed flag toggled by pause and resume; resume also signals success to the stored
 * emitter when one is set.
 */
package com.weltatix.jike.business.main.ui

import io.reactivex.SingleEmitter

class VisibilityGate {
    private var resumed = true

    private var subject: SingleEmitter<Any>? = null

    fun pause() {
        resumed = false
    }

    fun resume() {
        resumed = true
        subject?.onSuccess(Any())
    }
}
