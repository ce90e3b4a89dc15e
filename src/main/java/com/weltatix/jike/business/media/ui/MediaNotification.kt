/*
 * Loads the audio's thumbnail through Glide as a resized, colour-tinted bitmap, then builds and
 * posts one media notification from it. Once the bitmap is ready, one of two layouts is used: a
 * standard NotificationCompat layout with MediaStyle and play/pause actions, or a custom
 * RemoteViews layout on ROMs treated as compact. Each post, pending intent and cancel uses id
 * 2001, so each call replaces the previous notification. cancelNotification clears the audio, so a
 * bitmap load that finishes after it posts nothing.
 */
package com.weltatix.jike.business.media.ui

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.weltatix.jike.business.main.ui.MainActivity
import com.weltatix.jike.business.media.MediaConfig
import com.weltatix.jike.business.media.MediaService
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.DeviceUtil
import com.weltatix.jike.core.util.ResUtil
import com.weltatix.jike.data.server.meta.Audio
import com.weltatix.jike.glide.request.ImageTarget
import com.weltatix.jike.glide.request.RgGlideRequests
import com.weltatix.jike.helper.NotificationHelper
import com.weltatix.jike.widget.transform.ColorOverlayTransformation
import io.belvinor.android.sdk.attr.color
import io.belvinor.jellow.R

class MediaNotification(private val context: Context, audio: Audio) {
    /**
     * This is a safe cast, so if the service is not a NotificationManager the later notify and
     * cancel calls do nothing.
     */
    private val notificationManager: NotificationManager? =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

    /**
     * Only cancelNotification changes this, setting it to null. Both showNotification and the
     * image callback read it, so a cancel between them stops the post.
     */
    private var audio: Audio? = audio

    /**
     * isPlaying picks the toggle icon and its command (playing shows pause with 102, paused shows
     * play with 101). It also decides whether the notification is made non-clearable.
     */
    fun showNotification(isPlaying: Boolean) {
        // After cancelNotification this returns without starting an image load.
        val audio = this.audio ?: return

        // All notification building happens in onResourceReady, so if the load never delivers a
        // bitmap, nothing is posted.
        RgGlideRequests.with(context)
                .asBitmap()
                .load(audio.thumbnailPicUrl())
                .override(ResUtil.getDimensionPixelSize(R.dimen.media_cover_size))
                .transform(ColorOverlayTransformation(context, R.color.image_color_filter_02))
                .into(object : ImageTarget<Bitmap> {
                    override fun onResourceReady(resource: Bitmap) {
                        // The audio is read again because cancelNotification may have run while
                        // the image was loading. The local copy also keeps the non-null value for
                        // the rest of the callback.
                        val audio = this@MediaNotification.audio ?: return

                        // 2001 is the media notification id, also used as the request code
                        val actionStopPendingIntent = Intent("com.weltatix.jike.action.MEDIA_STOP").let {
                            // The stop broadcast serves as the delete intent (fired when the user
                            // dismisses the notification) and as the optional close button.
                            PendingIntent.getBroadcast(context,
                                    2001,
                                    it,
                                    PendingIntent.FLAG_UPDATE_CURRENT)
                        }
                        // Tapping the notification opens MainActivity with extras that mark the
                        // launch as coming from this notification.
                        val clickPendingIntent = Intent(context, MainActivity::class.java).apply {
                            putExtra("appLaunchMethod", "tap_notification")
                            putExtra("notificationId", 2001)
                        }.let {
                            PendingIntent.getActivity(context,
                                    2001,
                                    it,
                                    PendingIntent.FLAG_UPDATE_CURRENT)
                        }

                        // The "media" channel is created before either builder posts to it,
                        // because on Android 8+ a notification posted to a missing channel is not
                        // shown.
                        NotificationHelper.createChannel(context, "media")

                        // Both branches share this local helper. While playing, it adds
                        // FLAG_NO_CLEAR so that clearing all notifications leaves this one. It
                        // then posts under 2001, which replaces any earlier media notification.
                        fun NotificationCompat.Builder.notify(): Notification {
                            val notification = build()
                            if (isPlaying) {
                                notification.flags = notification.flags or Notification.FLAG_NO_CLEAR
                            }
                            notificationManager?.notify(2001, notification)
                            return notification
                        }

                        // The standard layout is used unless checkCompactLayout reports Smartisan,
                        // MIUI or Huawei.
                        if (!checkCompactLayout()) {
                            val builder = NotificationCompat.Builder(context,
                                    "media").apply {
                                setContentIntent(clickPendingIntent)
                                setDeleteIntent(actionStopPendingIntent)
                                // command 102 pauses, 101 plays
                                val action = if (isPlaying) {
                                    buildAction(R.drawable.ic_mediaplayer_musicplayer_pause,
                                            R.string.pause,
                                            102)
                                } else {
                                    buildAction(R.drawable.ic_mediaplayer_musicplayer_play,
                                            R.string.play,
                                            101)
                                }
                                setSmallIcon(R.drawable.ic_notification_ticker_music)
                                        .setLargeIcon(resource)
                                        .setContentTitle(audio.title)
                                        .setContentText(audio.author)
                                        .setColor(context.color(R.color.notification_small_icon))
                                        .addAction(action)
                                // The close action is added only when MediaConfig enables it. It
                                // sends the same stop broadcast as dismissing the notification.
                                if (MediaConfig.isCloseEnabled) {
                                    addAction(NotificationCompat.Action.Builder(R.drawable.ic_common_close_gray,
                                            ResUtil.getString(R.string.close),
                                            actionStopPendingIntent).build())
                                }
                            }
                            // If applying MediaStyle or building with it throws, the same builder
                            // is posted again without a style, so a plain notification still
                            // appears.
                            try {
                                builder.setStyle(MediaStyle())
                                builder.notify()
                            } catch (e: Exception) {
                                builder.setStyle(null)
                                builder.notify()
                            }
                        } else {
                            // This builder sets only the intents and colour, because title, text,
                            // icon and controls all come from the RemoteViews below.
                            val builder = NotificationHelper.createNotificationBuilder(context,
                                    "media").apply {
                                setContentIntent(clickPendingIntent)
                                setDeleteIntent(actionStopPendingIntent)
                                setColor(context.color(R.color.notification_small_icon))
                            }

                            // Within the compact branch, Smartisan gets notification_media while
                            // MIUI and Huawei get notification_media_small.
                            val remoteViews = RemoteViews(context.packageName,
                                    if (!DeviceRom.isMiui && !DeviceRom.isHuawei) R.layout.notification_media else R.layout.notification_media_small).apply {
                                setTextViewText(R.id.tv_content_title, audio.title)
                                setTextViewText(R.id.tv_content_text, audio.author)
                                setImageViewBitmap(R.id.iv_large_icon, resource)
                                setImageViewResource(R.id.iv_action,
                                        if (!isPlaying) R.drawable.ic_mediaplayer_musicplayer_play else R.drawable.ic_mediaplayer_musicplayer_pause)
                            }
                            // This sends the same service command as buildAction, but through a
                            // click on iv_action. For example, when playing the button shows pause
                            // and sends 102. Since it shares request code 2001 and the
                            // MediaService target with buildAction, FLAG_UPDATE_CURRENT makes the
                            // latest command extra win.
                            Intent(context, MediaService::class.java).let {
                                it.putExtra("commandExtra",
                                        if (!isPlaying) 101 else 102)
                                PendingIntent.getService(context,
                                        2001,
                                        it,
                                        PendingIntent.FLAG_UPDATE_CURRENT)
                            }.also {
                                remoteViews.setOnClickPendingIntent(R.id.iv_action, it)
                            }

                            // iv_close is made visible and wired to the stop broadcast only when
                            // close is enabled.
                            if (MediaConfig.isCloseEnabled) {
                                remoteViews.apply {
                                    setViewVisibility(R.id.iv_close, View.VISIBLE)
                                    setOnClickPendingIntent(R.id.iv_close, actionStopPendingIntent)
                                }
                            }

                            // One RemoteViews serves as both the collapsed and the expanded
                            // content.
                            builder.setContent(remoteViews)
                                    .setCustomBigContentView(remoteViews)
                                    .notify()
                        }
                    }

                    // The bitmap is used only to build the notification, so nothing is released
                    // here.
                    override fun onResourceCleared(placeholder: Bitmap?) {

                    }
                })
    }

    /**
     * Nothing in this class sets audio again after this, so later showNotification calls on this
     * instance return at once.
     */
    fun cancelNotification() {
        notificationManager?.cancel(2001)
        audio = null
    }

    /**
     * Returns a notification action whose PendingIntent starts MediaService with the given command
     * in commandExtra.
     */
    private fun buildAction(icon: Int, titleRes: Int, command: Int): NotificationCompat.Action {
        val pendingIntent = Intent(context, MediaService::class.java).let {
            it.putExtra("commandExtra", command)
            PendingIntent.getService(context,
                    2001,
                    it,
                    PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return NotificationCompat.Action.Builder(icon,
                ResUtil.getString(titleRes),
                pendingIntent)
                .build()
    }

    private fun checkCompactLayout(): Boolean {
        // Smartisan, MIUI and Huawei are always compact.
        return DeviceRom.isSmartisan || DeviceRom.isMiui || DeviceRom.isHuawei
    }
}
