/*
 * Returns the bitmap unchanged when it already has the requested size. Otherwise it returns a
 * Glide center-crop to width by height, drawing on the given pool.
 */
package com.weltatix.jike.widget.transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

public class BitmapResizer {
    public static Bitmap fitBitmap(@NonNull BitmapPool bitmapPool, Bitmap bitmap, int width, int height) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = TransformationUtils.centerCrop(bitmapPool, bitmap, width, height);
        }
        return bitmap;
    }
}
