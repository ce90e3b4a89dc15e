/*
 * Static entry points for a debug watcher. They hook app foreground and background transitions to
 * start or stop a floating board service, write and prune rows in the watcher database, and post
 * the debug notification. Going to the foreground starts the board only when a stored boolean flag
 * is set. Going to the background always stops it and, for beta users on devices that support
 * tiles, enables the debug tile component. Database work goes through the tables of
 * RgWatcherDatabase.instance.
 */
package com.weltatix.jike.watcher

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.activity.ActivityCallbacks
import com.weltatix.jike.core.activity.ActivityTracker
import com.weltatix.jike.core.util.DeviceUtil
import com.weltatix.jike.core.util.DisplayUtil
import com.weltatix.jike.core.util.SystemUtil
import com.weltatix.jike.watcher.global.room.RgWatcherDatabase
import com.weltatix.jike.watcher.global.room.domain.Event
import com.weltatix.jike.watcher.global.support.NotificationHelper
import com.weltatix.jike.watcher.module.tile.DebugTileService
import io.belvinor.android.sdk.attr.startServiceCompat
import java.util.concurrent.TimeUnit

internal object WatcherManager {

    @JvmStatic
    fun registerActivityCallbacks() {
        ActivityTracker.instance.addCallbacks(object : ActivityCallbacks {
            override fun onForeground(activity: Activity, intent: Intent) {
                // The flag defaults to false, so the board stays hidden until the setting is
                // stored as true.
                if (ServiceHub.storeService.getOrDefault("rgwatcher_show_network_monitor", false)) {
                    showFloatBoard()
                }
            }

            override fun onBackground(activity: Activity, intent: Intent) {
                // Stopping runs on every background transition, even when the flag is off, so a
                // board started directly through showFloatBoard is also torn down.
                hideFloatBoard()
                if (DisplayUtil.isBetaUser && DeviceUtil.isTileServiceSupported()) {
                    // Runs on each background transition that passes both checks, and nothing here
                    // disables the component again.
                    SystemUtil.enableComponent(activity, ComponentName(activity, DebugTileService::class.java))
                }
            }
        })
    }

    @JvmStatic
    fun recordEvent(content: String, readMark: Boolean) {
        val event = Event()
        event.readMark = readMark
        event.content = content
        // Epoch milliseconds, the same clock that deleteOldRecords measures its cutoff against.
        event.ts = System.currentTimeMillis()
        val db = RgWatcherDatabase.instance
        db.rxEventTable.saveEvent(event)
    }

    @JvmStatic
    fun showFloatBoard() {
        // Stopping first means a call made while the service is running restarts it rather than
        // reusing the old instance.
        stopFloatBoardService()
        ServiceHub.application.startServiceCompat(
            Intent(ServiceHub.application, FloatBoardService::class.java)
        )
    }

    @JvmStatic
    fun deleteOldRecords() {
        // The cutoff is 30 minutes before now. At now = 10,000,000 ms it is 10,000,000 − 1,800,000
        // = 8,200,000, and this same value goes to all three tables so they are pruned to one
        // window.
        val startTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(30)
        val db = RgWatcherDatabase.instance
        db.rxEventTable.deleteEventsBefore(startTime)
        db.rxHttpCaptureTable.deleteCapturesBefore(startTime)
        db.rxLogTable.deleteLogsBefore(startTime)
    }

    @JvmStatic
    fun clearHttpRecords() {
        // Unlike deleteOldRecords, no cutoff is passed here, so the age rule is left to the table
        // method.
        RgWatcherDatabase.instance
            .rxHttpCaptureTable
            .clearExpiredCaptures()
    }

    @JvmStatic
    fun clearEvents() {
        RgWatcherDatabase.instance
            .rxEventTable
            .clearExpiredEvents()
    }

    @JvmStatic
    fun showDebugNotification() {
        NotificationHelper.showFloatBoardNotification()
    }

    @JvmStatic
    fun hideFloatBoard() {
        // Only stops the service and leaves the notification from showDebugNotification untouched.
        stopFloatBoardService()
    }

    @JvmStatic
    private fun stopFloatBoardService() {
        ServiceHub.application.stopService(
            Intent(
                ServiceHub.application,
                FloatBoardService::class.java
            )
        )
    }
}
