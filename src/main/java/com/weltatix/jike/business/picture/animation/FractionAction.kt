/*
 * Turns a stream of numeric values into progress callbacks, with onStart called exactly once
 * before the first onProgress.
 */
package com.weltatix.jike.business.picture.animation

abstract class FractionAction : (Any?) -> Unit {

    private var started = false

    override fun invoke(value: Any?) {
        // Any value that is not a Number, including null, makes this cast fail.
        update((value as Number).toFloat())
    }

    fun update(fraction: Float) {
        // started is never reset, so a reused instance won't call onStart again.
        if (!started) {
            started = true
            onStart()
        }

        onProgress(fraction)
    }

    protected abstract fun onStart()

    protected abstract fun onProgress(fraction: Float)
}
