package com.weltatix.jike.core.function

fun interface BiCallback<A, B> {
    fun call(a: A, b: B)
}
