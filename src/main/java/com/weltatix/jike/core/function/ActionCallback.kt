package com.weltatix.jike.core.function

/**
 * Receives one value.
 */
fun interface ActionCallback<T> {
    fun call(t: T)
}
