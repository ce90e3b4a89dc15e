/*
 * Implemented by the page that hosts a full-screen view. The view reads the video's title,
 * position, ratio and share data from it, asks it whether it may exit, and reports state changes,
 * ratio changes, small-window requests and full-screen exit back to it; handleState lets the page
 * take a state over before the view acts on it.
 */
package com.weltatix.jike.video.ui

import android.content.Context
import com.weltatix.jike.video.ui.widget.FullScreenVideoView

/**
 * What a full-screen video view (FullScreenVideoView) asks of the page that shows it.
 */
interface FullHost {

    /** The video's title. */
    val title: String

    /** The position of the video in its list. */
    val position: Int

    /** The width to height ratio of the video. */
    val videoRatio: Float

    /** Whether a failed video can be loaded again from its error view. */
    val isErrorRetryable: Boolean

    /** What the small window is opened with (a VideoListParam). */
    val shareExtras: Any?

    /** Whether the full-screen view may close now (not while it is turned to landscape). */
    fun canExit(): Boolean

    fun openInWeb(context: Context)

    fun onReplay()

    /** True when the page handled the player's state itself. */
    fun handleState(state: Int): Boolean

    fun onVideoState(view: FullScreenVideoView, state: Int)

    fun onEnterSmallWindow()

    fun setRatio(ratio: Float)

    fun onExitFullScreen()
}
