package com.weltatix.jike.video.ui.list.contract

import android.graphics.Rect
import com.weltatix.jike.data.client.ability.VideoContent
import com.weltatix.jike.video.ui.widget.VideoStatusCallback

/**
 * panel overlay
 */
interface VideoOverlay : VideoHost {
    /**
     * set panel status : visible
     */
    fun setOverlayVisible(visible: Boolean)
    /**
     * panel status : is animating
     */
    val isAnimating: Boolean
    /**
     * set panel animate in
     */
    fun animateIn()
    /**
     * set panel animate out
     */
    fun animateOut()
    /**
     * set panel enabled
     */
    fun setEnabled(enabled: Boolean)
    /**
     * set panel scale
     */
    fun setScale(scale: Float)
    /**
     * set panel visibility
     */
    fun setVisibility(visibilityTruePlayerFalse: Int)
    /**
     * Moves the panel for the given video by offset.
     */
    fun setMediableOffset(position: VideoContent, offset: Float)
    /**
     * Sets the panel's aspect ratio for the given video.
     */
    fun setMediableRatio(position: VideoContent, ratio: Float)
    /**
     * reset status
     */
    fun reset()
    /**
     * get panel bounds
     */
    fun getBounds(): Rect
    /**
     * get panel showing status
     */
    val isOverlayShown: Boolean
    /**
     * get video start position
     */
    fun getStartPosition(): VideoPosition?
    /**
     * get video end position
     */
    fun getEndPosition(): VideoPosition?
    /**
     * get the progress bar widget
     */
    fun getProgressBar(): VideoStatusCallback?
}
