/*
 * Maps a channel key to its Chinese display label; any key not listed here gets the fallback
 * label.
 */
package com.weltatix.jike.business.channel

/**
 * Channel 名称
 */
object ChannelNames {

    @JvmStatic
    fun channelName(channel: String): String {
        return when (channel) {
            "upload" -> "上传"
            "chat" -> "聊天"
            "push" -> "通知"
            "media" -> "音乐"
            else -> "其他"
        }
    }
}
