/*
 * Draws the source bitmap onto a pooled bitmap of the requested output size through a matrix from
 * a caller-supplied mapper. The mapper receives the output bounds and the source bounds. Filtering
 * and dithering smooth the scaled pixels. Equality and caching depend only on cacheTag, so two
 * instances with the same tag share cache entries. The tag must therefore differ whenever the
 * mapper would produce a different matrix.
 */
package com.weltatix.jike.widget.transform;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.weltatix.jike.core.function.BiResponseMapper;
import com.weltatix.jike.widget.animation.BitmapUtils;

import java.util.Locale;

public class MatrixTransformation extends CachedTransformation {

    private BiResponseMapper<RectF, RectF, Matrix> matrixProvider;
    private String cacheTag;

    public MatrixTransformation(BiResponseMapper<RectF, RectF, Matrix> matrixProvider, String cacheTag) {
        this.matrixProvider = matrixProvider;
        this.cacheTag = cacheTag;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap output = pool.get(outWidth, outHeight, BitmapUtils.DEFAULT_CONFIG);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        // The argument order is the destination rect of outWidth by outHeight first, then the
        // source rect of the bitmap's own size.
        canvas.drawBitmap(toTransform, matrixProvider.call(new RectF(0, 0, outWidth, outHeight),
                new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight())), paint);
        return output;
    }

    @Override
    protected String getKeyId() {
        return String.format(Locale.US, "%s%s", getClass().getName(), cacheTag);
    }
}
