/*
 * Posts work now or after a delay; the default posting does nothing.
 */
package com.weltatix.jike.core.contract

interface Scheduler : Component {

    fun post(r: Runnable) {}

    fun postDelayed(r: Runnable, delay: Long) {}

    /**
     * Delegates to post(Runnable), so overriding that one also covers lambdas.
     */
    fun post(r: () -> Unit) {
        post(Runnable { r() })
    }

    fun postDelayed(r: () -> Unit, delay: Long) {
        postDelayed(Runnable { r() }, delay)
    }

    class SchedulerImpl : Scheduler
}
