/*
 * Player hook: a support flag, an integer state, and URL formatting for a target size.
 */
package com.weltatix.jike.video

interface VideoPlayerHandler {
    fun isPlayerSupported(): Boolean
    fun getPlayerState(): Int
    fun formatUrl(url: String?, width: Int, height: Int): String
}
