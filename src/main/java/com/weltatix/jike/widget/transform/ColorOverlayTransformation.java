/*
 * Tints an image by copying it onto a pooled bitmap of the same size, then painting a color with
 * SRC_ATOP. Only pixels the source already covers are colored, and transparent areas stay
 * transparent. The requested output size is ignored.
 */
package com.weltatix.jike.widget.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.weltatix.jike.widget.animation.BitmapUtils;

import static io.belvinor.android.sdk.attr.ResourcesKt.color;

public class ColorOverlayTransformation extends CachedTransformation {
    private final int color;

    public ColorOverlayTransformation(Context context, int color) {
        // The constructor argument is resolved through color(context, ...), and only the resolved
        // value is kept.
        this.color = color(context, color);
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool bitmapPool, Bitmap toTransform, int outWidth, int outHeight) {
        return tint(bitmapPool, toTransform);
    }

    private Bitmap tint(BitmapPool bitmapPool, Bitmap inBitmap) {
        Bitmap outBitmap = bitmapPool.get(inBitmap.getWidth(), inBitmap.getHeight(), BitmapUtils.DEFAULT_CONFIG);
        Canvas canvas = new Canvas(outBitmap);
        canvas.drawBitmap(inBitmap, 0, 0, null);
        canvas.drawColor(color, PorterDuff.Mode.SRC_ATOP);
        return outBitmap;
    }

    @Override
    protected String getKeyId() {
        // Including the resolved color in the key caches each tint separately.
        return getClass().getName() + color;
    }
}
