/*
 * Hosts the small video window as a started service. Each start with a VideoListParam replaces the
 * window, a start without one stops the service, and the window's callback stops the service when
 * the window is done. Screen-off and unlock broadcasts are forwarded to the window for as long as
 * the service lives.
 */
package com.weltatix.jike.video.ui

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.IBinder
import android.os.Parcelable
import com.weltatix.jike.core.util.GlobalBroadcastUtil
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.video.ui.floating.SmallVideoWindow

/**
 * Keeps the small video window (a SmallVideoWindow over other apps) while it is shown; the
 * window plays on when the screen goes off and comes back.
 */
class VideoService : Service() {

    private var window: SmallVideoWindow? = null

    private val screenReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The broadcast's action string is passed on, and nothing happens when there is no
            // window.
            intent.action?.let { window?.handleAction(it) }
        }
    }

    /**
     * The service is started only and never bound.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        GlobalBroadcastUtil.registerReceiver(this, screenReceiver, IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(Intent.ACTION_USER_PRESENT)
        })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val param = intent?.getParcelableExtra<VideoListParam>(EXTRA_PARAM)
        if (param == null) {
            stopSelf()
            // Not sticky: the service is not restarted with a null intent after being killed.
            return START_NOT_STICKY
        }
        // A new video replaces the window that is shown.
        window?.finish(true, false)
        window = SmallVideoWindow(param) { stopSelf() }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        GlobalBroadcastUtil.unregisterReceiver(this, screenReceiver)
        // The window is closed along with the service.
        window?.finish(true, false)
        window = null
    }

    companion object {
        private const val EXTRA_PARAM = "video_list_param"

        @JvmStatic
        fun startSmallWindow(context: Context, param: VideoListParam) {
            // The cast picks the Parcelable overload of putExtra.
            context.startService(Intent(context, VideoService::class.java).putExtra(EXTRA_PARAM, param as Parcelable))
        }
    }
}
