/*
 * Stateless video helpers built on VideoHandlerRegistry and ServiceHub. The share and web actions
 * act only on Message content and report each use to the track handler. Other helpers toggle a
 * player, format a millisecond duration, and combine player support, Wi-Fi state, ROM and Android
 * version checks and a stored flag into feature checks.
 */
package com.weltatix.jike.video

import android.content.Context
import com.weltatix.jike.core.ServiceHub
import com.weltatix.jike.core.util.ContextUtils
import com.weltatix.jike.core.util.DeviceRom
import com.weltatix.jike.core.util.AndroidVersion
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.data.server.meta.type.message.Message
import com.weltatix.jike.player.VideoPlayerControl
import com.weltatix.jike.player.HevcSupport
import java.util.Locale

object VideoUtils {

    fun shareMessage(context: Context, host: VideoContent) {
        // Nothing happens when no Activity can be found for the context or when host is not a
        // Message.
        ContextUtils.getActivity(context)?.let { activity ->
            if (host is Message) {
                VideoHandlerRegistry.shareHandler.shareVideo(activity, "share", host)
                VideoHandlerRegistry.trackHandler.trackWithSid(host, "play_video_share")
            }
        }
    }

    fun togglePlayback(player: VideoPlayerControl?) {
        // A null player is ignored. Otherwise playback flips between pause and start, both passing
        // flag 1.
        if (player == null) {
            return
        }

        if (player.isPlaying) {
            player.pauseWithFlag(1)
        } else {
            player.startWithFlag(1)
        }
    }

    fun openVideoInWeb(context: Context, videoMediable: VideoContent) {
        if (videoMediable is Message) {
            VideoHandlerRegistry.shareHandler.shareVideo(context, "web", videoMediable.linkUrl)
            VideoHandlerRegistry.trackHandler.trackWithSid(videoMediable, "play_video_web")
        }
    }

    fun isVideoMessage(mediable: VideoContent?): Boolean {
        return mediable is Message && mediable.hasVideoLink()
    }

    @JvmStatic
    fun formatDuration(duration: Long): String {
        // Adding 500 rounds to the nearest second: 65,400 ms becomes 65 s, shown as "01:05", and
        // 59,500 ms becomes "01:00". From 100 minutes on, the minutes are not padded, so 6,000,000
        // ms gives "100:00".
        val seconds = (duration + 500) / 1000
        val rest = seconds % 60
        val minute = seconds / 60
        val format = if (minute >= 100) "%d:%02d" else "%02d:%02d"
        return String.format(Locale.US, format, minute, rest)
    }

    fun isVideoSupported(): Boolean = isMultiSurfaceEnabled() || HevcSupport.supportH265

    fun isMultiSurfaceEnabled(): Boolean {
        // Returns false only on a Huawei ROM below Android 29 whose stored
        // "disable_video_multi_surface" flag is false (the default); otherwise it returns true.
        return !DeviceRom.isHuawei
                || AndroidVersion.isAtLeast(29)
                || ServiceHub.storeService.getOrDefault("disable_video_multi_surface", false)
    }

    fun isTargetVideoEnabled(): Boolean {
        // Needs both a player that reports support and a Wi-Fi connection.
        return VideoHandlerRegistry.playerHandler.isPlayerSupported()
                && ServiceHub.networkService.isWifi
    }

    fun isVideoEnabledForPlayer(): Boolean {
        return VideoHandlerRegistry.playerHandler.isPlayerSupported()
                && isCoreVideoEnabled()
    }

    @JvmStatic
    fun isCoreVideoEnabled(): Boolean {
        return ServiceHub.networkService.isWifi
    }

    fun isFullscreenSupported(): Boolean = true

    fun isRotateSupported(): Boolean = true
}
