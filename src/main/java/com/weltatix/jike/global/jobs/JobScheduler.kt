/*
 * Keeps the app's background workers in a map keyed by each worker's jobKey and ties their timers
 * to whether the app is visible. initWorkers adds the token-refresh and heartbeat workers and
 * starts them. register hooks ActivityTracker so that going to the foreground reschedules every
 * enabled worker and going to the background cancels them.
 */
package com.weltatix.jike.global.jobs

import android.app.Activity
import android.content.Intent
import com.weltatix.jike.core.activity.ActivityCallbacks
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.global.jobs.workers.BackgroundWorker
import com.weltatix.jike.global.jobs.workers.HeartbeatWorker
import com.weltatix.jike.global.jobs.workers.TokenRefreshWorker

object JobScheduler {
    /**
     * Keyed by jobKey, so adding a worker with an existing jobId replaces the old one.
     */
    private val workMap = HashMap<String, BackgroundWorker>()

    @JvmStatic
    fun register() {
        val callback = object : ActivityCallbacks {
            override fun onForeground(activity: Activity, intent: Intent) {
                startWorkers()
            }

            override fun onBackground(activity: Activity, intent: Intent) {
                stopWorkers()
            }
        }
        ActivityTracker.instance.addCallbacks(callback)
    }

    @JvmStatic
    fun initWorkers() {
        addWorker(TokenRefreshWorker())
        addWorker(HeartbeatWorker())
    }

    private fun stopWorkers() = workMap.values.filterNot { it.isDisabled }.forEach { it.cancel() }

    private fun startWorkers() = workMap.values.filterNot { it.isDisabled }.forEach { it.schedule() }

    private fun addWorker(worker: BackgroundWorker) {
        // The old worker is cancelled before being dropped, so its timer doesn't keep running
        // outside the map.
        removeWorker(worker.jobKey)
        workMap[worker.jobKey] = worker
        worker.schedule()
    }

    private fun removeWorker(jobId: String) {
        workMap.remove(jobId)?.cancel()
    }
}
