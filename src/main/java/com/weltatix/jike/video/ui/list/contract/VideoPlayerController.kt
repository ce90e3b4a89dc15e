/*
 * Declares the player controls that a video list drives. These cover showing, hiding and pausing
 * the player, binding the source item, its bounds and its screen mode into a
 * VideoTransitionParams.Builder, setting the sharable and remember-position flags, forwarding key
 * events and reporting play and ready state; release comes from VideoHost.
 */
package com.weltatix.jike.video.ui.list.contract

import android.graphics.Rect
import android.view.KeyEvent
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.model.VideoListParam
import com.weltatix.jike.video.ui.animation.VideoTransitionParams

/**
 * player control
 */
interface VideoPlayerController : VideoHost {
    /**
     * show player
     */
    fun show()

    /**
     * hide player
     */
    fun hide()

    /**
     * player visibility
     */
    val isVisible: Boolean

    /**
     * pause play
     */
    fun pause()

    fun setMediable(mediable: VideoContent)

    /**
     * bind the source video item
     */
    fun bindVideoItem(builder: VideoTransitionParams.Builder)

    fun bindVideoItemBounds(builder: VideoTransitionParams.Builder, bounds: Rect)

    fun bindVideoItemMode(builder: VideoTransitionParams.Builder, mode: VideoListParam.ScreenMode)

    fun setPlaybackFlags(sharable: Boolean, rememberPosition: Boolean)

    fun onKeyEvent(event: KeyEvent): Boolean

    /**
     * player on play status
     */
    fun isPlaying(): Boolean

    fun isReady(): Boolean
}
