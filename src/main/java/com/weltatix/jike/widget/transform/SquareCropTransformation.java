/*
 * Crops a non-square bitmap to a square whose side is its shorter dimension, keeping the top-left
 * region. Square inputs are returned as they are. The key is only the class name, so every
 * instance shares one cache entry.
 */
package com.weltatix.jike.widget.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.weltatix.jike.widget.animation.BitmapUtils;

public class SquareCropTransformation extends CachedTransformation {

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, Bitmap toTransform, int outWidth,
                               int outHeight) {
        return squareCrop(pool, toTransform);
    }

    @Override
    protected String getKeyId() {
        return getClass().getName();
    }

    private Bitmap squareCrop(BitmapPool pool, Bitmap inBitmap) {
        if (inBitmap.getWidth() == inBitmap.getHeight()) {
            // For example, a 100 by 100 input is returned as it is, without drawing.
            return inBitmap;
        }
        // For a 300 by 200 input, size is 200, and the output keeps pixels with x and y from 0 to
        // 199.
        int size = Math.min(inBitmap.getWidth(), inBitmap.getHeight());
        Bitmap outBitmap = pool.get(size, size, BitmapUtils.DEFAULT_CONFIG);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(
                new BitmapShader(inBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Both sides use the canvas width, which equals its height because the output is square.
        // The shader has no offset, so drawing starts at the source's top-left corner.
        canvas.drawRect(new RectF(0, 0, canvas.getWidth(), canvas.getWidth()), paint);
        return outBitmap;
    }
}
