/*
 * Gives the texture a video draws into; getView assumes the implementer is itself a View.
 */
package com.weltatix.jike.video.ui

import android.view.TextureView
import android.view.View

/**
 * The view that a video is drawn in: its texture, inside the view itself.
 */
interface VideoContainer {

    fun getTextureView(): TextureView?

    fun getView(): View = this as View
}
