/*
 * Scales the source by a fixed factor, ignoring the requested output size. Sizes are truncated to
 * int: 300 by 201 at 0.5 becomes 150 by 100. Each factor has its own cache key.
 */
package com.weltatix.jike.widget.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.weltatix.jike.widget.animation.BitmapUtils;

public class ScaleTransformation extends CachedTransformation {

    //缩放比
    private float scale;

    public ScaleTransformation(float scale) {
        this.scale = scale;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return BitmapUtils.scaleBitmap(toTransform, (int) (toTransform.getWidth() * scale),
                (int) (toTransform.getHeight() * scale));
    }

    @Override
    protected String getKeyId() {
        return getClass().getName() + this.scale;
    }
}
