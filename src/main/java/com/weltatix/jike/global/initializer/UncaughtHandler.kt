/*
 * Handles uncaught exceptions app-wide. It records the crash with CrashLoopGuard, clears caches
 * when no loop was found, saves an error log entry, and then passes the exception to the handler
 * that was installed before.
 */
package com.weltatix.jike.global.initializer

import android.util.Log
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.global.DcConfigManager
import com.weltatix.jike.watcher.global.room.RgWatcherDatabase
import com.weltatix.jike.watcher.global.room.domain.LogEntity

class UncaughtHandler : Thread.UncaughtExceptionHandler {

    companion object {

        private var previousHandler: Thread.UncaughtExceptionHandler? = null

        fun install() {
            // The handler present before install is kept, so each crash still reaches it last.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(UncaughtHandler())
        }
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // checkCrashLoop also records this crash time. When it finds a loop it has already cleared
        // all app data, so the cache clearing below is skipped.
        val noCrashLoop = !CrashLoopGuard.checkCrashLoop()

        if (noCrashLoop) {
            ServiceHub.cacheService.clear()
            DcConfigManager.deleteBackup()
        }

        RgWatcherDatabase.instance.rxLogTable.saveLog {
            val entity = LogEntity()
            entity.priority = Log.ERROR
            entity.error = e.message
            entity.tag = "error"
            entity
        }
        previousHandler?.uncaughtException(t, e)
    }
}
