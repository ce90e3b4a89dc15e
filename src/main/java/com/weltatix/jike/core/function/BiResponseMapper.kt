package com.weltatix.jike.core.function

/**
 * Maps two values to one.
 */
fun interface BiResponseMapper<A, B, R> {
    fun call(a: A, b: B): R
}
