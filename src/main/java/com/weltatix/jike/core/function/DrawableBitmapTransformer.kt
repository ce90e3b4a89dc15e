package com.weltatix.jike.core.function

/**
 * Maps one value to another.
 */
fun interface DrawableBitmapTransformer<A, B> {
    fun call(a: A): B
}
