/*
 * withCrossFade builds Bitmap transition options by wrapping the drawable transition factory from
 * ProgressTicker.transitionFactory() in Glide's BitmapTransitionFactory, which lets a Bitmap load
 * use that drawable transition.
 */
package com.weltatix.jike.glide.request;

import android.graphics.Bitmap;

public final class BitmapTransitionOptions extends com.bumptech.glide.TransitionOptions<BitmapTransitionOptions, Bitmap> {
    public static BitmapTransitionOptions withCrossFade() {
        return new BitmapTransitionOptions()
                .transition(new com.bumptech.glide.request.transition.BitmapTransitionFactory(ProgressTicker.transitionFactory()));
    }
}
