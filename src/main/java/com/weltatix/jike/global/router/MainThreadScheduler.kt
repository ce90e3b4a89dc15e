/*
 * Runs Runnables through a Handler that is bound to the looper of the thread which constructs this
 * object. post is simply postDelayed with a delay of zero.
 */
package com.weltatix.jike.global.router

import android.os.Handler
import com.weltatix.jike.core.contract.Scheduler

class MainThreadScheduler : Scheduler {

    private val handler = Handler()

    override fun post(r: Runnable) = postDelayed(r, 0)

    override fun postDelayed(r: Runnable, delay: Long) {
        handler.postDelayed(r, delay)
    }

}
