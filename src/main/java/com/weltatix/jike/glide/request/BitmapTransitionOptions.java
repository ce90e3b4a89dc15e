package com.weltatix.jike.glide.request;

import android.graphics.Bitmap;

/**
 * Bitmap transition that cross-fades using a factory supplied by ProgressTicker.
 */
public final class BitmapTransitionOptions extends com.bumptech.glide.m<BitmapTransitionOptions, Bitmap> {
    public static BitmapTransitionOptions withCrossFade() {
        return new BitmapTransitionOptions()
                .a(new com.bumptech.glide.request.b.b_2(ProgressTicker.transitionFactory()));
    }
}
