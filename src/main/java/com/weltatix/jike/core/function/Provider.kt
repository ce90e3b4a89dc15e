package com.weltatix.jike.core.function

/**
 * Yields a value each time it is called.
 */
fun interface Provider<T> {
    fun call(): T
}
