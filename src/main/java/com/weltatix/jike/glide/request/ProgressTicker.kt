/*
 * Builds Glide transition options, with a new factory and options object on each call. With
 * cross-fade enabled, the placeholder fades out while the image fades in, rather than the image
 * being drawn over an opaque placeholder.
 */
package com.weltatix.jike.glide.request

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory

/**
 * The default transition of loaded images: a 200 ms cross-fade from the placeholder, so the
 * target shows a TransitionDrawable while it runs.
 */
object ProgressTicker {

    private const val DURATION_MS = 200

    @JvmStatic
    fun transitionFactory(): DrawableCrossFadeFactory {
        return DrawableCrossFadeFactory.Builder(DURATION_MS).setCrossFadeEnabled(true).build()
    }

    @JvmStatic
    fun create(): DrawableTransitionOptions {
        return DrawableTransitionOptions.withCrossFade(transitionFactory())
    }
}
