package com.weltatix.jike.core.function

fun interface VoidCallback {
    fun call()
}
