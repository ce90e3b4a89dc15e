/*
 * Marks a list video view that plays on its own: its player layout serves as its video container,
 * and its trigger type "auto" tells URL loading that no user asked for the video.
 */
package com.weltatix.jike.video.ui

import android.graphics.Rect
import com.weltatix.jike.video.ui.widget.VideoPlayLayout

/**
 * A video view in a list that plays by itself while it is visible (see VideoPlayerManager).
 */
interface AutoPlayTarget : VideoView {

    val videoPlayer: VideoPlayLayout

    /** Where the view is on the screen, for the transition into the video page. */
    val curRect: Rect

    val isAutoPlayEnabled: Boolean

    var w2hRatio: Float

    override fun getContainer(): VideoContainer = videoPlayer

    override fun getTriggerType(): String = "auto"

    /**
     * Pins the view (true: it must not play, and stops if it plays) or releases the pin.
     */
    fun play(viewIntersected: Boolean)

    fun setActive(active: Boolean)

    fun onVisibilityChanged(visible: Boolean)
}
