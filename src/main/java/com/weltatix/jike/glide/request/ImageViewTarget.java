/*
 * Base ImageTarget bound to one ImageView, leaving onResourceReady to subclasses.
 */
package com.weltatix.jike.glide.request;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public abstract class ImageViewTarget<T extends Drawable> implements ImageTarget<T> {
    protected final ImageView imageView;

    public ImageViewTarget(ImageView v) {
        this.imageView = v;
    }

    @Override
    public void onResourceCleared(T placeholder) {
        // Identity check: the view is emptied only if it still shows this placeholder, so a
        // drawable set since then is kept.
        if (imageView.getDrawable() == placeholder) {
            imageView.setImageDrawable(null);
        }
    }
}
