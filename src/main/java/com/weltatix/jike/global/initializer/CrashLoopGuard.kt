/*
 * Detects crash loops from a short history of crash times kept as a cached JSON list, and wipes
 * the app's user data when a loop is found. The list is loaded once, when the object is first
 * used. Each checkCrashLoop call then either clears the data, or trims the list, appends the
 * current time and writes it back under one cache key.
 */
package com.weltatix.jike.global.initializer

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.google.gson.reflect.TypeToken
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.json.JsonUtil
import com.weltatix.jike.core.log.Logger
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.helper.ImageUtil
import java.util.concurrent.TimeUnit

object CrashLoopGuard {

    /**
     * 保存 crash 发生的时间，用作检测崩溃循环。
     */
    private val crashTimes = loadCrashTimes()

    /**
     * 检测出现崩溃循环并清除数据。
     */
    fun checkCrashLoop(): Boolean {
        val now = System.currentTimeMillis()
        // Only earlier crashes are tested, and on a copy. Example: with a range of 180000 ms, now
        // at 200000 and stored times [10000, 100000, 150000], the two newest entries are within
        // range, so this is the third crash in three minutes and counts as a loop. Debuggable
        // builds never count as a loop.
        val fastCrash = !SystemUtil.isDebuggable && hasRecentCrashes(TimeUnit.MINUTES.toMillis(3), now, ArrayList(crashTimes))
        return if (fastCrash) {
            clearAppData()
            true
        } else {
            // 移除部分老的记忆，避免 crashTimes 无止境的增长
            while (crashTimes.size > 3) {
                // Index 0 holds the oldest time, so after the append the saved list holds at most
                // four entries.
                crashTimes.removeAt(0)
            }
            crashTimes += now
            saveCrashTimes(crashTimes)
            false
        }
    }

    // range 时间内至少出现 2 次崩溃即视为崩溃循环
    private fun hasRecentCrashes(range: Long, now: Long, crashes: ArrayList<Long>): Boolean {
        var recentCrashTimes = 0
        for (i in (crashes.size - 1) downTo 0) {
            // A stored time later than now gives a negative difference, which also counts as
            // recent.
            if (now - crashes[i] <= range) {
                recentCrashTimes += 1
                if (recentCrashTimes >= 2)
                    break
            }
        }
        return recentCrashTimes >= 2
    }

    private fun loadCrashTimes(): ArrayList<Long> {
        val cached = ImageUtil.readCachedString("jike_crash_file")
        val type = object : TypeToken<ArrayList<Long>>() {}.type
        // A null result from JsonUtil becomes an empty history.
        return JsonUtil.fromJson<ArrayList<Long>>(cached, type) ?: ArrayList()
    }

    private fun saveCrashTimes(crashTimes: ArrayList<Long>) {
        ImageUtil.writeCachedString("jike_crash_file", JsonUtil.toJson(crashTimes))
    }

    @SuppressLint("SdCardPath")
    private fun clearAppData() {
        try {
            val am = ServiceHub.getApplication().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // The system wipes the app's data and kills the process. If the call throws, the error
            // is logged and checkCrashLoop still returns true.
            am.clearApplicationUserData()
        } catch (ex: Throwable) {
            Logger.logThrowable(ex)
        }
    }
}
