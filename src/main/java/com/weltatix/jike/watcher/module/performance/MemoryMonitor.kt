/*
 * Reports this app's Dalvik private dirty memory in MB, polled on the main thread starting
 * immediately. The process is found by matching processName to the package name and is then
 * cached, so later ticks query only its pid. While no process matches, -1.0 is reported.
 */
package com.weltatix.jike.watcher.module.performance

import android.app.ActivityManager
import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit

class MemoryMonitor(context: Context) : PollingMonitor<Double>() {
    private val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    private val packageName = context.packageName
    private var cachedProcess: ActivityManager.RunningAppProcessInfo? = null

    fun start() {
        disposable = Observable.interval(0, intervalMillis.toLong(), TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .map { getProcessInfo() }
                .doOnNext { callback(it) }
                .subscribe()
    }

    private fun getProcessInfo(): Double {
        val lastCachedProcess = cachedProcess
        if (lastCachedProcess != null) {
            // dalvikPrivateDirty is in kB, so dividing by 1024 gives MB, e.g. 20480 becomes 20.0.
            return readDalvikPrivateDirty(lastCachedProcess) / 1024
        }
        // 获取当前 app 占用的内存
        // 这里采用的是当前进程占用的 Dalvik 堆内存
        activityManager.runningAppProcesses?.firstOrNull { info ->
            val memory = readDalvikPrivateDirty(info)
            // firstOrNull is inline, so this return leaves getProcessInfo directly. Processes that
            // do not match are still queried for memory before the name check.
            if (info.processName == packageName) {
                cachedProcess = info
                // 转化为 MB
                return memory / 1024
            }
            return@firstOrNull false
        }
        return -1.0
    }

    /**
     * 获取 memory info
     */
    private fun readDalvikPrivateDirty(info: ActivityManager.RunningAppProcessInfo): Double {
        val memoryInfo = activityManager.getProcessMemoryInfo(intArrayOf(info.pid))
        return memoryInfo[0].dalvikPrivateDirty.toDouble()
    }
}
