package com.weltatix.jike.core.function

import java.util.concurrent.Callable

/**
 * A piece of work that yields a value; RxUtil/RxUtils run it off the main thread.
 */
fun interface AsyncTask<T> : Callable<T> {
    override fun call(): T
}
