/*
 * Adapts a plain no-argument callback to an RxJava Consumer, so a click stream can run it for
 * every emission.
 */
package com.weltatix.jike.helper

import io.reactivex.functions.Consumer

internal class ActionConsumer<T>(private val imageRes: Int,
                                 private val tipText: String,
                                 private val actionText: String,
                                 private val iconRes: Int,
                                 private val action: () -> Unit) : Consumer<Any> {

    /**
     * The emitted item is ignored and only the stored action runs; the four resource and text
     * fields are not read here.
     */
    @Throws(Exception::class)
    override fun accept(o: Any) {
        action()
    }
}
