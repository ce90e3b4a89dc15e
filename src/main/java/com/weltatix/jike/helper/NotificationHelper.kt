/*
 * Builds and posts app notifications. On Android O and later it first creates the matching
 * notification channel, so the builder's channel id exists. A non-null sound uri switches both the
 * channel and the builder from default alerting to that custom sound.
 */
package com.weltatix.jike.helper

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.weltatix.jike.business.channel.ChannelNames
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.AndroidVersion
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

object NotificationHelper {

    @JvmStatic
    fun createNotificationBuilder(context: Context, channel: String = "push", uri: Uri? = null): NotificationCompat.Builder {
        // On Android O and later a channel's sound and importance are fixed once the channel first
        // exists, so a later call with a different uri for the same channel id does not change
        // them.
        createChannel(context, channel, uri)
        return NotificationCompat.Builder(context, channel).apply {
            setColor(context.color(R.color.notification_small_icon))
            setSmallIcon(R.drawable.ic_notification_ticker)
            // A one-element pattern with zero delay gives no vibration.
            setVibrate(longArrayOf(0L))
            setSound(uri)
            setCategory(NotificationCompat.CATEGORY_SOCIAL)
            // 当自定义铃声不为空时，使用自定义的铃声，不使用默认弹窗的铃声
            setDefaults(if (uri == null) Notification.DEFAULT_ALL else 0)
            // Priority only affects devices below Android O; on newer ones the channel importance
            // applies.
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setChannelId(channel)
            setWhen(System.currentTimeMillis())
        }
    }

    @JvmStatic
    fun notify(context: Context, id: Int, notification: Notification) {
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .notify(id, notification)
    }


    @JvmStatic
    fun createChannel(context: Context, channel: String, uri: Uri? = null) {
        if (AndroidVersion.isAtLeastO()) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(channel, ChannelNames.channelName(channel), NotificationManager.IMPORTANCE_DEFAULT).apply {
                val audioAttributes = AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_SYSTEM)
                        .build()
                setSound(uri, audioAttributes)
                // Without a custom sound the channel drops to low importance, which plays no
                // sound; with one it keeps default importance.
                setImportance(if (uri == null) NotificationManager.IMPORTANCE_LOW else NotificationManager.IMPORTANCE_DEFAULT)
            }
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    @JvmStatic
    fun cancelNotification(id: Int) {
        val notificationManager = ContextCompat.getSystemService(ServiceHub.getApplication(), NotificationManager::class.java)!!
        // Any negative id cancels every notification this app posted.
        if (id < 0) {
            notificationManager.cancelAll()
        } else {
            notificationManager.cancel(id)
        }
    }
}
