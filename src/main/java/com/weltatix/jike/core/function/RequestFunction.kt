package com.weltatix.jike.core.function

/**
 * Maps four values to one, e.g. the arguments of a like request to its Observable.
 */
fun interface RequestFunction<A, B, C, D, R> {
    fun call(a: A, b: B, c: C, d: D): R
}
