/*
 * Adapts a no-argument Kotlin lambda to Runnable, running it on each run().
 */
package com.weltatix.jike.core.scaffold.adapter

internal class CallbackRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
