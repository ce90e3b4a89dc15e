/*
 * Shows a loaded Drawable by handing it to the ImageView's setImageDrawable. The view and
 * ReadyCallback pass unchanged to TransitionReadyTarget, which holds the view field.
 */
package com.weltatix.jike.glide.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.weltatix.jike.glide.ReadyCallback;

public class DrawableImageTarget extends TransitionReadyTarget<Drawable> {
    public DrawableImageTarget(ImageView view, ReadyCallback callback) {
        super(view, callback);
    }

    @Override
    protected void setResource(Drawable resource) {
        view.setImageDrawable(resource);
    }
}
