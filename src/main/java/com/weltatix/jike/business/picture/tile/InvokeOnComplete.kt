package com.weltatix.jike.business.picture.tile

import io.reactivex.c.a

/**
 * Adapts a plain callback to run when the stream completes.
 */
internal class InvokeOnComplete(val callback: () -> Unit) : a {
    override fun run() {
        callback.invoke()
    }
}
