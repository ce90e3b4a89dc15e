/*
 * Posts two kinds of low-priority notifications on one shared channel. The first kind is a
 * per-request notification for a failed network capture, which opens a capture detail screen. The
 * second is an ongoing debug-tool notification that starts the float board service. Both are built
 * with NotificationCompat, create the channel on Android O and later before notifying, and use
 * FLAG_UPDATE_CURRENT pending intents. Error notifications get increasing ids so they pile up,
 * while the debug notification always uses id 233 and replaces itself.
 */
package com.weltatix.jike.watcher.global.support

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Parcelable
import androidx.core.app.NotificationCompat
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.watcher.FloatBoardService
import io.belvinor.jellow.R
import com.weltatix.jike.watcher.global.room.domain.httpcapture.HttpCapture
import com.weltatix.jike.watcher.module.http.HttpCaptureDetailActivity
import java.util.concurrent.atomic.AtomicInteger

object NotificationHelper {

    /**
     * Starts at 5000 and is incremented before use, so the first error notification gets id 5001.
     * Each id also serves as that notification's PendingIntent request code.
     */
    private val notificationIds = AtomicInteger(5000)
    /**
     * The first element is the channel id and the second the channel name the user sees.
     */
    private val channelInfo = "RgWatcher" to "网络监控"

    fun showNetworkErrorNotification(context: Context, httpCapture: HttpCapture) {
        // Off by default: nothing is posted unless the stored flag is true.
        if (!ServiceHub.storeService.getOrDefault("rgwatcher_show_error_network_notification", false)) {
            return
        }
        // Only captures whose type is "NORMAL" produce a notification.
        if (httpCapture.type != "NORMAL") {
            return
        }
        val contentTitle = httpCapture.url.split("1.0")
            .getOrNull(1) ?: httpCapture.url
        val builder = NotificationCompat.Builder(context, channelInfo.first)
            .setSmallIcon(R.drawable.ic_debug)
            .setContentTitle(contentTitle as CharSequence)
            .setContentText("${httpCapture.statusCode} ${httpCapture.error ?: ""}" as CharSequence)
            .setSound(null as Uri?)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setPriority(-2)
            .setVisibility(1)
            .setAutoCancel(true)
            .setWhen(System.currentTimeMillis())

        val intent = Intent(context, HttpCaptureDetailActivity::class.java)
        // The whole capture travels as a Parcelable extra, so the cast throws unless HttpCapture
        // is Parcelable.
        intent.putExtra("data", httpCapture as Parcelable)
        // a request code per notification keeps each one pointing at its own capture
        val notificationId = notificationIds.incrementAndGet()
        val pendingIntent = PendingIntent.getActivity(
            context,
            notificationId,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setContentIntent(pendingIntent)
        val notification = builder.build()
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O. Creating one that already exists is ignored by the
        // platform, so repeating this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelInfo.first,
                    channelInfo.second,
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        notificationManager.notify(notificationId, notification)
    }

    fun showFloatBoardNotification() {
        val app = ServiceHub.application
        // Uses the same channel as the error notifications.
        val builder = NotificationCompat.Builder(app, channelInfo.first)
            .setSmallIcon(R.drawable.ic_debug)
            .setContentTitle("小儿子" as CharSequence)
            .setContentText("点击打开调试工具" as CharSequence)
            .setSound(null as Uri?)
            .setCategory(Notification.CATEGORY_SERVICE)
            .setPriority(-2)
            .setVisibility(1)
            .setAutoCancel(false)
            .setOngoing(true)
            .setWhen(System.currentTimeMillis())

        val intent = Intent(app, FloatBoardService::class.java)
        // Tapping starts FloatBoardService rather than an activity. Request code 233 matches the
        // notification id, and FLAG_UPDATE_CURRENT reuses the same PendingIntent each time this is
        // posted.
        val pendingIntent = PendingIntent.getService(
            app,
            233,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        builder.setContentIntent(pendingIntent)
        val notification = builder.build()
        val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(
                    channelInfo.first,
                    channelInfo.second,
                    NotificationManager.IMPORTANCE_LOW
                )
            )
        }
        // The fixed id 233 means posting again replaces the existing debug notification instead of
        // adding another.
        notificationManager.notify(233, notification)
    }
}
