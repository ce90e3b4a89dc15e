/*
 * Adapts a no-argument Kotlin lambda to RxJava's Action, calling it on each run.
 */
package com.weltatix.jike.business.picture.tile

import io.reactivex.functions.Action

internal class InvokeOnComplete(val callback: () -> Unit) : Action {
    override fun run() {
        callback.invoke()
    }
}
