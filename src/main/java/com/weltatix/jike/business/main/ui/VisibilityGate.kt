package com.weltatix.jike.business.main.ui

import io.reactivex.ad

class VisibilityGate {
    /**
     * Starts out resumed; resume re-emits to any attached subject so waiting observers continue.
     */
    private var resumed = true

    private var subject: ad<Any>? = null

    fun pause() {
        resumed = false
    }

    fun resume() {
        resumed = true
        subject?.a(Any())
    }
}
