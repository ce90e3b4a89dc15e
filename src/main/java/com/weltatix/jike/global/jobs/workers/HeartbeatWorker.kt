/*
 * Every 5000 ms while scheduled, it logs and fires a heartbeat request through MiscApi without
 * using the result.
 */
package com.weltatix.jike.global.jobs.workers

import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.model.api.MiscApi

class HeartbeatWorker : BackgroundWorker() {

    override val jobId = "heartbeat"

    override val intervalMillis: Long
        get() = 5000

    override fun doWork() {
        Logger.tag("heartbeat").d("heartbeat upload")
        MiscApi.sendHeartbeat().subscribe()
    }
}
