/*
 * Adapts a Kotlin lambda to Runnable by calling it in run.
 */
package com.weltatix.jike.business.main.explore.widget

internal class InvokeRunnable(private val action: () -> Unit) : Runnable {
    override fun run() {
        action()
    }
}
