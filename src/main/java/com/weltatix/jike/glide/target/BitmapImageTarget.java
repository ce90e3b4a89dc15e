/*
 * Shows a loaded Bitmap by handing it to the ImageView's setImageBitmap. The view and
 * ReadyCallback go unchanged to TransitionReadyTarget, which holds the view field.
 */
package com.weltatix.jike.glide.target;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.weltatix.jike.glide.ReadyCallback;

public class BitmapImageTarget extends TransitionReadyTarget<Bitmap> {
    public BitmapImageTarget(ImageView view, ReadyCallback callback) {
        super(view, callback);
    }

    @Override
    protected void setResource(Bitmap resource) {
        view.setImageBitmap(resource);
    }
}
